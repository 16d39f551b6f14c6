/*
 * Seven consecutive integer resource IDs, each one more than the previous; as compile-time
 * constants they are inlined at each use.
 */
package unnamed;

public final class ResourceIds {
    public static final int resourceId1 = 2131755294;
    public static final int resourceId2 = 2131755295;
    public static final int resourceId3 = 2131755296;
    public static final int resourceId4 = 2131755297;
    public static final int resourceId5 = 2131755298;
    public static final int resourceId6 = 2131755299;
    public static final int resourceId7 = 2131755300;
}
