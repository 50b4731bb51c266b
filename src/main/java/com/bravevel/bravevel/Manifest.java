package com.bravevel.bravevel;

public final class Manifest {

    public static final class permission {
        /**
         * Full permission name, prefixed with the app package com.bravevel.bravevel.
         */
        public static final String JPUSH_MESSAGE =
                "com.bravevel.bravevel.permission.JPUSH_MESSAGE";
    }
}
