package com.elsatia.common.rest.pool;

import com.elsatia.connector.api.ConnectorException;
import com.elsatia.connector.api.OperationContext;
import com.elsatia.connector.api.PropertyMap;
import com.elsatia.util.ExecutorUtil;
import com.elsatia.util.IOUtil;
import com.elsatia.util.LogUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;

/**
 * This class is responsible to return a pooling connection manager for each connection configuration based on the
 * property maxTotal provided by the connection configuration. Returned connection manager instance is uniquely
 * mapped with the connection configuration and it is deleted automatically by an eviction service.
 */
public class RestPoolingService {

    private static final Logger LOGGER = LogUtil.getLogger(RestPoolingService.class);
    /*
     * Pooling connection managers keyed by their connection properties.
     */
    private static final Map<PropertyMap, RestPoolingConnectionManager> CONNECTION_MANAGERS = new ConcurrentHashMap<>();

    private RestPoolingService(){
        // Hidden constructor.
    }

    /**
     * Method to initialize the pooling connection manager instance for the a connection configuration. If the
     * configuration has no connection manager associated then an instance will be created and it will
     * be scheduled to be evicted later.
     * @param operationContext context of an operation
     * @param sslConnectionSocketFactory {@link SSLConnectionSocketFactory} instance.
     * @return A connection manager which is responsible to provide a connection.
     */
    public static HttpClientConnectionManager getConnectionManager(final OperationContext operationContext,
                                                                   final SSLConnectionSocketFactory sslConnectionSocketFactory) {
        // Locking the map ensures only one thread sees the missing cache entry. That thread closes
        // unused managers from before and then registers the map again.
        synchronized (CONNECTION_MANAGERS) {
            if (operationContext.getConnectorCache().get(RestPoolingConstants.CONN_MANAGER_KEY) == null) {
                RestPoolingEvictionManager.clearPoolingConnectionManagers();
                operationContext.getConnectorCache().put(RestPoolingConstants.CONN_MANAGER_KEY, CONNECTION_MANAGERS);
            }
        }
        RestPoolingConnectionManager restPoolingConnectionManager = null;
        try {
            // A manager found is handed out under the lock and marked as not consumed, so eviction
            // leaves it until its request is made. A missing one is built outside the lock, so two
            // threads may each build a manager for the same properties. putIfAbsent decides which
            // one is kept.
            synchronized (CONNECTION_MANAGERS) {
                restPoolingConnectionManager = CONNECTION_MANAGERS.get(operationContext.getConnectionProperties());
                if (restPoolingConnectionManager != null) {
                    restPoolingConnectionManager.resetConsumed();
                }
            }
            if (restPoolingConnectionManager == null) {
                restPoolingConnectionManager = new RestPoolingConnectionManager(
                        RegistryBuilder.<ConnectionSocketFactory>create()
                                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                                .register("https", sslConnectionSocketFactory).build(),
                        getMaxConnectionPoolSize(operationContext));
                final RestPoolingConnectionManager existingManager =
                        CONNECTION_MANAGERS.putIfAbsent(operationContext.getConnectionProperties(),
                                restPoolingConnectionManager);
                // Only the thread whose manager was stored schedules eviction. Scheduling does
                // nothing while a task already exists.
                if (existingManager == null) {
                    RestPoolingService.logDetails(LOGGER, RestPoolingConstants.POOLING_MANAGER_ADDED_TO_POOL);
                    RestPoolingEvictionManager.scheduleEvictionService();
                } else {
                    // The losing instance is closed so its pool is not left open, and the caller
                    // gets the stored manager.
                    RestPoolingService.logDetails(LOGGER, RestPoolingConstants.CLOSING_DUPLICATE_MANAGER_INSTANCE);
                    IOUtil.closeQuietly(restPoolingConnectionManager);
                    restPoolingConnectionManager = existingManager;
                }
            }
        } catch (final Exception e) {
            IOUtil.closeQuietly(restPoolingConnectionManager);
            // Any failure, including one from building the socket factory registry, surfaces as
            // ConnectorException.
            throw new ConnectorException("Unable to fetch pooled connection: ", e);
        }
        return restPoolingConnectionManager;
    }

    private static int getMaxConnectionPoolSize(final OperationContext operationContext) {
        final Long maxConnectionPoolSize =
                operationContext.getConnectionProperties().getLongProperty(RestPoolingConstants.MAX_TOTAL);
        // A missing, zero or negative maxTotal falls back to 20. For example, maxTotal = 5 gives 5
        // connections in total and 5 per route.
        return maxConnectionPoolSize != null && maxConnectionPoolSize > 0 ? maxConnectionPoolSize.intValue() :
                RestPoolingConstants.DEFAULT_MAX_TOTAL;
    }

    private static void logDetails(final Logger logger, final String message) {
        // Messages appear only when the logger is enabled for FINEST.
        if (logger.isLoggable(Level.FINEST)) {
            LogUtil.fine(logger, message);
        }
    }

    static class RestPoolingEvictionManager {
        private static final Logger LOGGER = LogUtil.getLogger(RestPoolingEvictionManager.class);
        /**
         * A non-null _evictionService means a task is scheduled. The task resets it to null when
         * it shuts itself down.
         */
        private static ScheduledFuture<?> _evictionService;
        private static ScheduledExecutorService _evictionExecutor;

        private RestPoolingEvictionManager(){
            // Hidden constructor.
        }

        /**
         * Method responsible to instantiate a scheduled task which helps to shut down the pool connection managers
         * (see: {@link RestPoolingService#getConnectionManager(OperationContext, SSLConnectionSocketFactory)})
         * which are no longer being used.
         */
        private static synchronized void scheduleEvictionService() {
            if (_evictionService == null) {
                initializeEvictionExecutor();
                // Each run evicts managers and then stops the whole service once the map is empty.
                // The next manager added to the pool schedules it again.
                _evictionService = _evictionExecutor.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        RestPoolingEvictionManager.evictIdleConnections();
                        shutDownEvictionService();
                    }
                }, RestPoolingConstants.DEFAULT_INITIAL_EVICTION_DELAY, RestPoolingConstants.DEFAULT_EVICTION_INTERVAL,
                        TimeUnit.SECONDS);
            }
        }

        /**
         * Initialising a scheduler to provide an eviction service.
         */
        private static void initializeEvictionExecutor() {
            // A shut-down executor accepts no new tasks, so a fresh one is created after
            // shutDownEvictionService.
            if (_evictionExecutor == null || _evictionExecutor.isShutdown()) {
                _evictionExecutor = ExecutorUtil.newScheduler("RestConnector Pool Shutdown Service");
                RestPoolingService.logDetails(LOGGER, RestPoolingConstants.INITIALIZED_EVICTION_SERVICE);
            }
        }

        /**
         * Closes expired connections and connections which have been idle longer than the configured idle timeout.
         * A manager which has been used and no longer holds any connection is closed and removed from the pool.
         */
        private static void evictIdleConnections() {
            try {
                final Iterator<Map.Entry<PropertyMap, RestPoolingConnectionManager>> poolingManagerIterator =
                        CONNECTION_MANAGERS.entrySet().iterator();
                while (poolingManagerIterator.hasNext()) {
                    final Map.Entry<PropertyMap, RestPoolingConnectionManager> existingDest = poolingManagerIterator.next();
                    final RestPoolingConnectionManager connectionManager = existingDest.getValue();
                    // Closing expired and idle connections first empties the available count. This
                    // lets a drained manager pass isIdle in the same run.
                    connectionManager.closeExpiredConnections(); // Closes expired and closed connections and remove
                                                                 //from the pool.
                    connectionManager.closeIdleConnections(getIdleTimeout(existingDest.getKey()), TimeUnit.SECONDS);
                    // isConsumed keeps a freshly created or just handed out manager from being
                    // evicted before it serves its request.
                    synchronized (CONNECTION_MANAGERS) {
                        if (connectionManager.isConsumed() && connectionManager.isIdle()) {
                            connectionManager.close();
                            poolingManagerIterator.remove();
                            RestPoolingService.logDetails(LOGGER, RestPoolingConstants.EVICTED_POOLING_MANAGER);
                        }
                    }
                }
            } catch (final Exception e) {
                // Once a run throws, scheduleAtFixedRate suppresses every later run of this task.
                throw new ConnectorException("Unable to evict idle connections from the pool: ", e);
            }
        }

        /**
         * Additional cross verification when the pending requests and leased connections are none then the pooling
         * manager instance will be closed and it will be removed from the pool. This will provide eviction even when
         * the eviction service is terminated.
         */
        private static void clearPoolingConnectionManagers() {
            if (!CONNECTION_MANAGERS.isEmpty()) {
                try {
                    final Iterator<Map.Entry<PropertyMap, RestPoolingConnectionManager>> poolingManagerIterator =
                            CONNECTION_MANAGERS.entrySet().iterator();
                    while (poolingManagerIterator.hasNext()) {
                        final Map.Entry<PropertyMap, RestPoolingConnectionManager> entryManager =
                                poolingManagerIterator.next();
                        final RestPoolingConnectionManager connectionManager = entryManager.getValue();
                        // This check ignores isConsumed and available connections. Any manager
                        // with nothing leased or pending is closed, including its pooled idle
                        // connections.
                        if (connectionManager.getTotalStats().getLeased() == 0 &&
                                connectionManager.getTotalStats().getPending() == 0) {
                            connectionManager.close();
                            poolingManagerIterator.remove();
                            RestPoolingService.logDetails(LOGGER, RestPoolingConstants.EVICTED_POOLING_MANAGER);
                        }
                    }
                } catch (final Exception e) {
                    throw new ConnectorException("Unable to evict pooling connection managers: ", e);
                }
            }
        }

        /**
         * Method to shut down the eviction service and close the service at the last state. When all pooling managers
         * are closed and evicted this will shut down the service.
         */
        private static synchronized void shutDownEvictionService() {
            if (CONNECTION_MANAGERS.isEmpty()) {
                // This runs inside the task itself. Shutting down the executor ends its thread,
                // and clearing the field lets the next scheduling start over.
                _evictionService.cancel(true);
                _evictionExecutor.shutdown();
                _evictionService = null;
                RestPoolingService.logDetails(LOGGER, RestPoolingConstants.EVICTION_SERVICE_SHUT_DOWN);
            }
        }

        private static long getIdleTimeout(final PropertyMap connectionProperty) {
            final Long idleTimeOut = connectionProperty.getLongProperty(RestPoolingConstants.IDLE_TIMEOUT);
            // A missing, zero or negative idleTimeout falls back to 30 seconds. With idleTimeout =
            // 60 and runs every 30 s, a connection may stay open up to about 90 s after last use.
            return idleTimeOut != null && idleTimeOut > 0 ? idleTimeOut : RestPoolingConstants.DEFAULT_IDLE_TIMEOUT;
        }
    }
}
