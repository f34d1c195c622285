// Stand-in for androidx navigation's NavOptions (not served here): the code only passes null for
// it, so it is a type with no options.
package androidx.navigation;

public final class NavOptions {
    private NavOptions() {
    }
}
