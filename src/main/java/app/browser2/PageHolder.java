/*
 * Plain mutable holder grouping a session, a view and two web view holders.
 */
package app.browser2;

import app.session.Session;

public final class PageHolder {
    public Session session;
    public Object view;
    public WebViewHolder webHolder;
    public WebViewHolder pendingHolder;
}
