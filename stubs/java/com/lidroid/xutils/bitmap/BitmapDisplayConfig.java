// Stand-in for xUtils' BitmapDisplayConfig: the display settings given to a load callback (none here).
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
