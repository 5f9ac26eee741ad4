// Stands in for the game SDK that loads this back end: one placement of an ad type.
package com.ok.unitysdk;

public class BasePlacementItem {
    public String placementId;

    public BasePlacementItem(String placementId) {
        this.placementId = placementId;
    }
}
