package com.hp.sdn.app.sentinel.model.dt;

/**
 * The identity of an endpoint; equal ids stand for the same endpoint.
 */
public final class EndPointId {

    private final String id;

    /**
     * The id must not be null, since equals and hashCode call methods on it.
     */
    public EndPointId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EndPointId && id.equals(((EndPointId) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
