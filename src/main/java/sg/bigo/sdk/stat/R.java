package sg.bigo.sdk.stat;

public final class R {
    public static final class string {
        public static final int app_name = com.elretor.gamesdk.common.R.string.app_name;
    }
}
