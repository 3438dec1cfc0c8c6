package com.adclient.android.sdk.nativeads;

import java.util.ArrayList;
import java.util.List;

/**
 * Where ads go in a feed.
 */
public final class AdClientNativeAdPositioning {

    private AdClientNativeAdPositioning() {
    }

    /**
     * An independent copy of the positioning.
     */
    public static ClientPositioning clone(ClientPositioning positioning) {
        ClientPositioning copy = new ClientPositioning();
        copy.positions.addAll(positioning.positions);
        return copy;
    }

    /**
     * The feed positions at which ads go, in the order they were added.
     */
    public static class ClientPositioning {

        private final List<Integer> positions = new ArrayList<Integer>();

        public ClientPositioning addFixedPosition(int position) {
            positions.add(position);
            return this;
        }

        public List<Integer> getFixedPositions() {
            return new ArrayList<Integer>(positions);
        }
    }
}
