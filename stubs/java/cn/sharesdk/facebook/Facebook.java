// Stand-in for the share service's Facebook platform (ShareSDK); see OnekeyShare.
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {
    public static final String NAME = "Facebook";

    public Facebook() {
        super(NAME);
    }
}
