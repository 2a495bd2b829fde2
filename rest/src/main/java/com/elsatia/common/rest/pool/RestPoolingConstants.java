package com.elsatia.common.rest.pool;

public final class RestPoolingConstants {

    /**
     * This is used when maxTotal is missing, zero or negative.
     */
    public static final int DEFAULT_MAX_TOTAL = 20; /* Default value for the capacity of connection pool */
    /**
     * The value is in seconds. Connections unused for longer than this are closed on the next
     * eviction run.
     */
    public static final long DEFAULT_IDLE_TIMEOUT = 30; /* Default value for the idle timeout of the connection. */
    /**
     * The value is in seconds and is the period between scheduled eviction runs.
     */
    public static final long DEFAULT_EVICTION_INTERVAL = 30; /* Default interval between eviction runs */
    /**
     * The value is in seconds. The first eviction run happens this long after scheduling.
     */
    public static final long DEFAULT_INITIAL_EVICTION_DELAY = 30; /* Default value for the delay to start the eviction */
    /**
     * maxTotal is read as a long and truncated to int.
     */
    public static final String MAX_TOTAL = "maxTotal"; /* Connection property holding the capacity of the connection
    pool. */
    public static final String IDLE_TIMEOUT = "idleTimeout"; /* Connection property holding the time after which an
    idle connection is closed. */
    public static final String CONN_MANAGER_KEY = "RestPoolingManagers"; /* The key used to cache the pooling managers   */
    /**
     * This and the following messages are written only at FINEST level.
     */
    public static final String EVICTED_POOLING_MANAGER = "Pooling connection manager is evicted from the REST connection pool.";
    public static final String POOLING_MANAGER_ADDED_TO_POOL = "Pooling connection manager is added to the REST Connection pool.";
    public static final String INITIALIZED_EVICTION_SERVICE = "Initialized REST pooling eviction service.";
    public static final String EVICTION_SERVICE_SHUT_DOWN = "REST pooling eviction service is shut down.";
    public static final String CLOSING_DUPLICATE_MANAGER_INSTANCE = "Closing the new pooling manager instance as one already exists in the connection pool.";

    private RestPoolingConstants() {
        //Hidden constructor
    }
}
