/*
 * A Runnable that carries one deferred action, chosen by an integer kind, with a target and an
 * argument whose types depend on that kind. run() casts both to the types its case expects and
 * performs the action. The actions include page and session handover, lifecycle-callback
 * bookkeeping, reflective calls, handler and event dispatch, URL loading and download checks,
 * answering web permission requests, and announcing a saved file. Callers must pair each kind with
 * matching target and argument types, because every case casts without checking and a mismatch
 * fails with ClassCastException.
 */
package app.browser2;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.ui.AlertParams;
import app.alert.SystemDownloadListener;
import app.ui.DialogBuilder;
import app.browser.ClientWrapper;
import app.browser3.MainActivity;
import app.browser3.StringDecoder;
import app.click.DialogClick;
import app.dialog.X5DownloadListener;
import app.events.EventBus;
import app.events.EventTarget;
import app.registry.Entry;
import app.registry.Listener;
import app.registry.Registry;
import app.resources.R;
import app.session.Session;
import app.session.SessionListener;
import app.ui.ToastUtil;
import compat.SystemCompat;
import app.util.LifecycleCallbacks;
import app.util.ReflectCache;
import app.webview.ChromeClientHandler;
import app.webview.CustomChromeClient;

public final class DispatchTask implements Runnable {
   public final int kind;
   public final Object target;
   public final Object arg;

   /**
    * The two general constructors take the same three values in different orders, so a caller must
    * pick the overload whose parameter order matches its arguments, or target and arg end up
    * swapped.
    */
   public DispatchTask(Object target, int kind, Object arg) {
      this.kind = kind;
      this.target = target;
      this.arg = arg;

      blank();
   }

   public DispatchTask(Object arg, Object target, int kind) {
      this.kind = kind;
      this.arg = arg;
      this.target = target;

      blank();
   }

   /**
    * Fixed to kind 6, with the event bus as target and a freshly built wrapper as argument; run()
    * later asks that wrapper for its current event target.
    */
   public DispatchTask(EventBus eventBus) {
      this.kind = 6;
      this.target = eventBus;
      this.arg = new ClientWrapper(10);

      blank();
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            // Kind 0 notifies the session listener of the detach first, then hands over the web
            // holder only while the page view is still attached to a window, which a non-null
            // window token shows.
            PageHolder holder = (PageHolder)this.target;
            Session session = holder.session;
            if (session != null) {
               SessionListener listener = session.listener;
               if (listener != null) {
                  listener.onDetached(session);
               }
            }

            View view = (View)holder.view;
            if (view != null && view.getWindowToken() != null) {
               WebViewHolder webHolder = (WebViewHolder)this.arg;
               boolean shown;
               // A holder counts as shown when it is already ready, or when it has pending
               // content, which is loaded here first; a holder with neither is not adopted.
               if (webHolder.isReady()) {
                  shown = true;
               } else if (webHolder.pending != null) {
                  webHolder.load(0, 0, false, false);
                  shown = true;
               } else {
                  shown = false;
               }

               if (shown) {
                  holder.webHolder = webHolder;
               }
            }

            // Cleared on every path, including when the view has no window, so the pending holder
            // is dropped even when it was not adopted.
            holder.pendingHolder = null;
            break;
         }
         case 1:
            ((LifecycleCallbacks)this.arg).value = this.target;
            break;
         case 2: {
            Application application = (Application)this.arg;
            LifecycleCallbacks callbacks = (LifecycleCallbacks)this.target;
            Looper.getMainLooper();
            // Kind 2 removes the callbacks from the application; the main looper lookup before it
            // has no effect on the result.
            application.unregisterActivityLifecycleCallbacks(callbacks);
            break;
         }
         case 3:
            try {
               Method primary = ReflectCache.primary;
               Object target = this.target;
               Object arg = this.arg;

               // The primary method is preferred and receives an extra string; otherwise the
               // fallback is called with only the target and FALSE. In both calls arg is the
               // receiver.
               if (primary != null) {
                  blank();
                  sink("", "");
                  String extra = StringDecoder.decodeString(decodeString(""));
                  Executors.defaultThreadFactory();
                  primary.invoke(arg, target, Boolean.FALSE, extra);
               } else {
                  ReflectCache.fallback.invoke(arg, target, Boolean.FALSE);
               }
            } catch (RuntimeException e) {
               if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
                  String message = e.getMessage();
                  blank();
                  sink("", "");
                  if (message.startsWith(StringDecoder.decodeString(decodeString("")))) {
                     throw e;
                  }
               }
            } catch (Throwable t) {
               blank();
               sink("", "");
               String tag = StringDecoder.decodeString(decodeString(""));
               blank();
               sink("", "");
               Log.e(tag, StringDecoder.decodeString(decodeString("")), t);
            }
            break;
         case 4: {
            // Kind 4 needs a non-null item; null skips the lookup and ends in
            // IllegalArgumentException.
            ClientWrapper wrapper = (ClientWrapper)this.target;
            androidx.fragment.app.u_2 item = (androidx.fragment.app.u_2)this.arg;
            if (item != null) {
               blank();
               Collections.emptySet();
               String key = StringDecoder.decodeString(decodeString(""));
               // The handler list is read without a lock first, then read again while holding the
               // interned key as a monitor. If it is still absent, the break leaves the switch and
               // nothing is dispatched.
               LinkedList list = (LinkedList)wrapper.handlers.get(key);
               if (list == null) {
                  synchronized(key.intern()) {
                     list = (LinkedList)wrapper.handlers.get(key);
                     if (list == null) {
                        break;
                     }
                  }
               }

               // Every handler in the found list is dispatched with the item.
               ClientWrapper.dispatch(list, item);
               break;
            }

            blank();
            sink("", "");
            String message = StringDecoder.decodeString(decodeString(""));
            throw new IllegalArgumentException(message);
         }
         case 5: {
            Registry registry = (Registry)this.target;
            // Kind 5 resolves the listener through the registry's owner.
            Listener listener = (Listener)registry.owner.target;
            Entry entry = (Entry)this.arg;
            listener.handleEntry(entry);
            // Removal runs only after the listener returns, so an exception in handleEntry leaves
            // the entry in place. Boxing the id makes the call remove by value or key, never by
            // position.
            registry.entries.remove(Integer.valueOf(entry.id));
            break;
         }
         case 6: {
            // Kind 6 requires the wrapper to have a current event target; without one it throws
            // IllegalStateException instead of dispatching null.
            EventTarget current = ((ClientWrapper)this.arg).current();
            if (current == null) {
               blank();
               sink("", "");
               String message = StringDecoder.decodeString(decodeString(""));
               throw new IllegalStateException(message);
            }

            ((EventBus)this.target).dispatch(current);
            break;
         }
         case 7:
            ((MainActivity)this.target).loadUrl((String)this.arg);
            break;
         case 8: {
            SystemDownloadListener listener = (SystemDownloadListener)this.target;
            MainActivity activity = listener.activity;
            // Kind 8 acts only when the URL is not allowed for the activity. It posts a follow-up
            // task that carries this task to the main handler, and an allowed URL does nothing
            // here.
            if (!activity.isAllowedUrl(activity.activityRef, (String)this.arg)) {
               listener.activity.mainHandler.post(new androidx.activity.DeferredTask(10, this));
            }
            break;
         }
         case 9: {
            X5DownloadListener listener = (X5DownloadListener)this.target;
            MainActivity activity = listener.activity;
            // Kind 9 follows the same check as kind 8 for the X5 download listener, but posts a
            // follow-up task of a different kind.
            if (!activity.isAllowedUrl(activity.activityRef, (String)this.arg)) {
               listener.activity.mainHandler.post(new androidx.activity.DeferredTask(11, this));
            }
            break;
         }
         case 10: {
            ChromeClientHandler handler = (ChromeClientHandler)this.target;
            PermissionRequest request = (PermissionRequest)this.arg;
            // Kind 10 scans every requested resource, and a later match overwrites an earlier one.
            // Within one resource, the second check, which has two alternatives, wins over the
            // first. An empty resources array leaves the permission empty, and the request is then
            // granted.
            String[] resources = request.getResources();
            int length = resources.length;
            blank();
            // Pick the runtime permission that matches the requested resources
            String permission = "";
            for (int index = 0; index < length; index++) {
               String resource = resources[index];
               blank();
               sink("", "");
               if (!resource.contains(StringDecoder.decodeString(decodeString("")))) {
                  blank();
                  if (resource.contains(StringDecoder.decodeString(decodeString("")))) {
                     blank();
                     permission = StringDecoder.decodeString(decodeString(""));
                  }
               } else {
                  blank();
                  permission = StringDecoder.decodeString(decodeString(""));
               }

               blank();
               sink("", "");
               if (!resource.contains(StringDecoder.decodeString(decodeString("")))) {
                  blank();
                  sink("", "");
                  if (!resource.contains(StringDecoder.decodeString(decodeString("")))) {
                     continue;
                  }
               }

               blank();
               System.nanoTime();
               permission = StringDecoder.decodeString(decodeString(""));
            }

            boolean allowed = true;
            // A non-empty permission starts as denied. It stays denied when there is no context,
            // so a request without a host context is refused.
            if (!"".equals(permission)) {
               allowed = false;
               Context context = handler.holder.context;
               String[] permissions = {permission};
               if (context != null) {
                  Boolean granted;
                  // Before Android 6.0, permissions are granted at install time, so nothing is
                  // checked and the request is allowed.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                     boolean missing = false;
                     for (String name : permissions) {
                        if (SystemCompat.checkContextPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                           missing = true;
                           break;
                        }
                     }

                     // When the permission is missing, a runtime request is started, but this web
                     // request is denied at once; the user sees a toast and the page must ask
                     // again after granting. The context must be an Activity, or the cast fails.
                     if (missing) {
                        SystemCompat.requestActivityPermissions((Activity)context, permissions);
                        granted = Boolean.FALSE;
                     } else {
                        granted = Boolean.TRUE;
                     }
                  } else {
                     granted = Boolean.TRUE;
                  }

                  allowed = granted;
                  if (!granted) {
                     blank();
                     System.currentTimeMillis();
                     ToastUtil.show(context, StringDecoder.decodeString(decodeString("")));
                  }
               }
            }

            if (allowed) {
               // The grant covers the full resources array the page asked for, not only the
               // resource that decided the permission.
               request.grant(request.getResources());
            } else {
               request.deny();
            }
            break;
         }
         case 11: {
            // Kind 11 repeats kind 10 for the X5 permission request type. The context comes from
            // the client's host, and the same overwrite order applies: with no resources the
            // request is granted, and with no context it is denied.
            CustomChromeClient client = (CustomChromeClient)this.target;
            com.tencent.smtt.export.external.interfaces.PermissionRequest request = (com.tencent.smtt.export.external.interfaces.PermissionRequest)this.arg;
            String[] resources = request.getResources();
            int length = resources.length;
            blank();
            sink("", "");
            // Pick the runtime permission that matches the requested resources
            String permission = "";
            for (int index = 0; index < length; index++) {
               String resource = resources[index];
               blank();
               if (!resource.contains(StringDecoder.decodeString(decodeString("")))) {
                  blank();
                  sink("", "");
                  if (resource.contains(StringDecoder.decodeString(decodeString("")))) {
                     blank();
                     Calendar.getInstance();
                     permission = StringDecoder.decodeString(decodeString(""));
                  }
               } else {
                  blank();
                  Calendar.getInstance();
                  permission = StringDecoder.decodeString(decodeString(""));
               }

               blank();
               if (!resource.contains(StringDecoder.decodeString(decodeString("")))) {
                  blank();
                  Runtime.getRuntime();
                  if (!resource.contains(StringDecoder.decodeString(decodeString("")))) {
                     continue;
                  }
               }

               blank();
               Looper.getMainLooper();
               permission = StringDecoder.decodeString(decodeString(""));
            }

            boolean allowed = true;
            if (!"".equals(permission)) {
               allowed = false;
               Context context = client.host.context;
               String[] permissions = {permission};
               if (context != null) {
                  Boolean granted;
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                     boolean missing = false;
                     for (String name : permissions) {
                        if (SystemCompat.checkContextPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                           missing = true;
                           break;
                        }
                     }

                     if (missing) {
                        // As in kind 10, a missing permission triggers a runtime request while
                        // this request is denied immediately.
                        SystemCompat.requestActivityPermissions((Activity)context, permissions);
                        granted = Boolean.FALSE;
                     } else {
                        granted = Boolean.TRUE;
                     }
                  } else {
                     granted = Boolean.TRUE;
                  }

                  allowed = granted;
                  if (!granted) {
                     blank();
                     SystemClock.uptimeMillis();
                     ToastUtil.show(context, StringDecoder.decodeString(decodeString("")));
                  }
               }
            }

            if (allowed) {
               request.grant(request.getResources());
            } else {
               request.deny();
            }
            break;
         }
         case 12: {
            Context context = (Context)this.arg;
            File file = (File)this.target;
            // Kind 12 broadcasts an intent with the given action and a file URI built from the
            // file, then shows a dialog about it.
            Uri uri = Uri.fromFile(file);
            blank();
            sink("", "");
            String action = StringDecoder.decodeString(decodeString(""));
            context.sendBroadcast(new Intent(action, uri));
            DialogBuilder builder = new DialogBuilder(context);
            AlertParams params = builder.params;
            params.title = params.context.getText(R.string.file_dialog_title);
            // The file's toString, its path, fills the format placeholder in the message text.
            params.message = String.format(context.getString(R.string.file_dialog_message), file);
            params.negativeText = params.context.getText(R.string.file_dialog_negative);
            // Both buttons get a click handler holding this task, told apart by code 1 for
            // negative and 0 for positive.
            params.negativeListener = new DialogClick(this, 1);
            builder.setPositiveListener(new DialogClick(this, 0));
            Dialog dialog = builder.create();
            // Not cancelable, so only one of the two buttons can close the dialog.
            dialog.setCancelable(false);
            dialog.show();
            break;
         }
         default:
            // Any other kind shows a long toast, with arg as the Context and target as the message
            // text.
            Toast.makeText((Context)this.arg, (String)this.target, Toast.LENGTH_LONG).show();
      }

      blank();
   }

   /**
    * Always returns the empty string, and callers here ignore the result.
    */
   public static String blank() {
      return "";
   }

   /**
    * The body is empty, so calls have no effect.
    */
   public static void sink(String dangerous, String safe) {
   }

   // Decodes a Base64 string; returns the input unchanged if decoding fails
   public static String decodeString(String encodedString) {
      String transformed;
      try {
         System.nanoTime();
         // Base64.DEFAULT accepts line breaks in the input. Invalid Base64 throws
         // IllegalArgumentException, which the catch turns into returning the input.
         byte[] decodedBytes = Base64.decode(encodedString, Base64.DEFAULT);
         String decodedString = new String(decodedBytes);
         blank();
         TimeUnit.values();
         // Splitting on the empty pattern yields one element per character, so parts[1] is the
         // second character. A decoded string shorter than two characters throws
         // ArrayIndexOutOfBoundsException, which is also caught.
         String[] parts = decodedString.split("");
         SystemClock.elapsedRealtime();
         transformed = parts[1];
      } catch (Exception e) {
         blank();
         return encodedString;
      }
      SystemClock.elapsedRealtime();
      blank();
      sink("\\'", "\\'");
      blank();
      sink("'", "'");
      // Each backslash-quote pair becomes a bare quote.
      final String x0 = transformed.replace("\\'", "'");
      Thread.yield();
      blank();
      sink("", "");
      blank();
      Collections.emptyList();
      final String x1 = x0.replace("", "\n");
      blank();
      SystemClock.uptimeMillis();
      blank();
      Looper.getMainLooper();
      // Replacing the empty string with the empty string returns the same content, so the result
      // equals x1.
      final String result = x1.replace("", "");
      ViewConfiguration.getPressedStateDuration();
      blank();
      return result;
   }
}
