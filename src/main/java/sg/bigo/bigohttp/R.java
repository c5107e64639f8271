package sg.bigo.bigohttp;

public final class R {
}
