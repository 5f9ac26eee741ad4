// Stands in for the game SDK that loads this back end: a banner placement and its size.
package com.ok.unitysdk;

public class BannerPlacementItem extends BasePlacementItem {
    public int width;
    public int height;

    public BannerPlacementItem(String placementId, int width, int height) {
        super(placementId);
        this.width = width;
        this.height = height;
    }
}
