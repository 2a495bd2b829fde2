package com.elsatia.common.rest.pool;

import org.apache.http.config.Registry;
import org.apache.http.conn.ConnectionRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.pool.PoolStats;

/**
 * The class helps to track the fetch to connection in the pooling connection manager. Parent class creates a
 * connection pool and allows to maintain and reuse a large number of connections simultaneously.
 */
public class RestPoolingConnectionManager extends PoolingHttpClientConnectionManager {

    /**
     * This flag is set on each connection request and reset when the manager is handed out. It lets
     * eviction tell a manager that is waiting for its request apart from one that was used and then
     * drained.
     */
    private boolean _consumed;

    public RestPoolingConnectionManager(final Registry<ConnectionSocketFactory> socketFactoryRegistry, final int maxPoolSize) {
        super(socketFactoryRegistry);
        setMaxTotal(maxPoolSize); // Sets maximum total connections allowed in the pool.
        // The per-route limit equals the total limit, so a single route may take the whole pool.
        setDefaultMaxPerRoute(maxPoolSize); // Sets maximum total connections allowed per route/host.
    }

    /**
     * Helps to understand whether the manager instance has been used to fetch a connection request
     * @return _consumed
     */
    public boolean isConsumed() {
        return _consumed;
    }

    /**
     * Marks the manager as handed out for a request that is not yet made.
     */
    void resetConsumed() {
        _consumed = false;
    }

    /**
     * Helps to understand whether the manager instance is idle based on number of connections in the pool.
     * @return true or false
     */
    public boolean isIdle() {
        PoolStats totalStats = getTotalStats();
        // Available pooled connections count too. A manager only becomes idle after its idle and
        // expired connections have been closed.
        return totalStats.getLeased() == 0 && totalStats.getPending() == 0 && totalStats.getAvailable() == 0 ;
    }

    @Override
    public ConnectionRequest requestConnection(final HttpRoute route, final Object state) {
        final ConnectionRequest connectionRequest = super.requestConnection(route, state);
        // If the parent call throws, the manager is not marked as consumed.
        _consumed = true;
        return connectionRequest;
    }
}
