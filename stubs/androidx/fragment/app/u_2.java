// Stands in for androidx.fragment's obfuscated class u_2, the item DispatchTask kind 4 hands to ClientWrapper.dispatch.
package androidx.fragment.app;

public class u_2 {
}
