package au.gov.belleren.consumer.myshoprights;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
