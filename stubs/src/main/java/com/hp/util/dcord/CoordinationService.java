// Stand-in for the controller maker's util library (not available): only what this app calls.
package com.hp.util.dcord;

import com.hp.util.serializer.Serializer;

public interface CoordinationService {

    ClusterService getClusterService();

    PublishSubscribeService getPublishSubscribeService();

    /** Messages of the class travel as the bytes this serializer makes and reads. */
    <T> void registerSerializer(Serializer<T> serializer, Class<T> type);

    void unregisterSerializer(Class<?> type);
}
