/*
 * Starts other activities for sharing and store navigation: sending one or several media files as
 * content URIs from Utils.setFileProvider, sharing a text link to this app, rating an app, opening
 * a browser or the developer page, or launching an installed app. Store actions try a market: URI
 * first and fall back to a web URL when no activity handles it. Every method is static and reads
 * only its arguments, resources and constants, so calls need no order.
 */
package com.garlevan.videomaker.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.garlevan.videomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stateless static helpers; each method starts an activity and only logs or
 * toasts the exceptions it catches.
 */
public final class ShareUtil {
   public static final ShareUtil INSTANCE = new ShareUtil();

   /**
    * Sends one file to a fixed target package. A null context throws NullPointerException, which
    * this catch does not handle. A missing handler is logged and reported with a long toast. A
    * null path or type becomes the text "null" through String.valueOf.
    */
   public static void createWARePostIntent(Context context, String mimeType, String mediaFilPath) {
      try {
         Intent whatsAppIntent = new Intent("android.intent.action.SEND");
         whatsAppIntent.setType(String.valueOf(mimeType));
         whatsAppIntent.setPackage("com.whatsapp");
         if (context == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         whatsAppIntent.putExtra("android.intent.extra.STREAM", Utils.INSTANCE.setFileProvider(context, new File(String.valueOf(mediaFilPath))));
         context.startActivity(whatsAppIntent);
      } catch (ActivityNotFoundException e) {
         e.printStackTrace();
         if (context == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         Toast.makeText(context, context.getResources().getString(R.string.ig_not_installed_msg), Toast.LENGTH_LONG).show();
      }

   }

   /**
    * Opens the developer page through PLAY_STORE_DEVELOPER_SCHEMA and, if no activity handles it,
    * through PLAY_STORE_DEVELOPER_URL. The fallback runs outside any try, so its own failure
    * reaches the caller. NEW_TASK lets a non-activity context start it.
    */
   public static void moreApps(Context ctx) {
      Intrinsics.checkNotNullParameter(ctx, "ctx");

      try {
         ctx.startActivity((new Intent("android.intent.action.VIEW", Uri.parse(Constants.PLAY_STORE_DEVELOPER_SCHEMA))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      } catch (ActivityNotFoundException e) {
         ctx.startActivity((new Intent("android.intent.action.VIEW", Uri.parse(Constants.PLAY_STORE_DEVELOPER_URL))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
         e.printStackTrace();
      }

   }

   /**
    * Starts the package's launch intent when the package manager returns one. Otherwise it opens
    * the package's store page, first by market: URI and then by web URL. None of these intents
    * carries the NEW_TASK flag.
    */
   public static void openApplication(Context context, String packageName) {
      Intrinsics.checkNotNullParameter(packageName, "pkg");
      if (context == null) {
         Intrinsics.throwNpe();
         throw null;
      }

      Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
      if (launchIntent != null) {
         context.startActivity(launchIntent);
         return;
      }

      try {
         context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
      } catch (ActivityNotFoundException e) {
         context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
      }

   }

   /**
    * Views any URL. Every exception, including ActivityNotFoundException when nothing handles the
    * URI, is only printed, so callers get no signal of failure.
    */
   public static void openBrowser(Context ctx, String url) {
      Intrinsics.checkNotNullParameter(ctx, "ctx");
      Intrinsics.checkNotNullParameter(url, "url");

      try {
         ctx.startActivity((new Intent("android.intent.action.VIEW", Uri.parse(url))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Rates this app, using the context's own package name in both the market: URI and the https
    * fallback.
    */
   public static void rateApp(Context ctx) {
      Intrinsics.checkNotNullParameter(ctx, "ctx");

      try {
         ctx.startActivity((new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + ctx.getPackageName()))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      } catch (ActivityNotFoundException e) {
         ctx.startActivity((new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + ctx.getPackageName()))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
         e.printStackTrace();
      }

   }

   /**
    * Works like the one-argument form for any package, except that a null context does nothing at
    * all.
    */
   public static void rateApp(Context context, String packageName) {
      Intrinsics.checkNotNullParameter(packageName, "pkg");
      if (context != null) {
         try {
            context.startActivity((new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
         } catch (ActivityNotFoundException e) {
            if (context != null) {
               context.startActivity((new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

            e.printStackTrace();
         }

      }
   }

   /**
    * Builds a plain-text share whose body is the share_body pattern formatted with this app's
    * store link. For example, a pattern "Get it: %s" yields "Get it: " followed by the details URL
    * and the package name. Because the catch takes any Exception, a pattern that fails to format
    * is only logged.
    */
   public static void shareApp(Context ctx) {
      Intrinsics.checkNotNullParameter(ctx, "ctx");

      try {
         Intent sharingIntent = new Intent("android.intent.action.SEND");
         sharingIntent.setType("text/plain");
         sharingIntent.putExtra("android.intent.extra.EMAIL", "contact@mail.example");
         sharingIntent.putExtra("android.intent.extra.SUBJECT", ctx.getResources().getString(R.string.share_app_label));
         String appShareText = ctx.getResources().getString(R.string.share_body);
         Intrinsics.checkNotNullExpressionValue(appShareText, "ctx.resources.getString(R.string.share_body)");
         Object[] formatArgs = new Object[]{"https://play.google.com/store/apps/details?id=" + ctx.getPackageName()};
         String shareTextWithLink = String.format(appShareText, Arrays.copyOf(formatArgs, formatArgs.length));
         Intrinsics.checkNotNullExpressionValue(shareTextWithLink, "java.lang.String.format(this, *args)");
         sharingIntent.putExtra("android.intent.extra.TEXT", shareTextWithLink);
         Intent chooser = Intent.createChooser(sharingIntent, ctx.getResources().getString(R.string.share_with));
         ctx.startActivity(chooser);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Works like the single-file post but lets the user pick any handler through a chooser titled
    * by title. A null title shows as "null".
    */
   public static void shareMediaFile(Context ctx, String mediaFilePath, String mimeType, String title) {
      try {
         Intent mediaIntent = new Intent("android.intent.action.SEND");
         mediaIntent.setType(String.valueOf(mimeType));
         if (ctx == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         mediaIntent.putExtra("android.intent.extra.STREAM", Utils.INSTANCE.setFileProvider(ctx, new File(String.valueOf(mediaFilePath))));
         ctx.startActivity(Intent.createChooser(mediaIntent, String.valueOf(title)));
      } catch (ActivityNotFoundException e) {
         e.printStackTrace();
         if (ctx == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         Toast.makeText(ctx, ctx.getResources().getString(R.string.ig_not_installed_msg), Toast.LENGTH_LONG).show();
      }

   }

   /**
    * Converts each path to a URI in list order and sends them together. A null context throws
    * NullPointerException even for an empty list, because of the check after the loop.
    */
   public static void shareMediaMultipleFile(Context context, ArrayList<String> files, String mimeType, String subject, String title) {
      Intrinsics.checkNotNullParameter(files, "models");

      try {
         Intent mediaIntent = new Intent();
         mediaIntent.setAction("android.intent.action.SEND_MULTIPLE");
         mediaIntent.putExtra("android.intent.extra.SUBJECT", String.valueOf(subject));
         mediaIntent.setType(String.valueOf(mimeType));
         ArrayList uris = new ArrayList();
         Iterator<String> iterator = files.iterator();
         Intrinsics.checkNotNullExpressionValue(iterator, "models.iterator()");

         while(iterator.hasNext()) {
            if (context == null) {
               Intrinsics.throwNpe();
               throw null;
            }

            String filePath = iterator.next();
            uris.add(Utils.INSTANCE.setFileProvider(context, new File(filePath)));
         }

         mediaIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
         if (context == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         // the title is a format pattern that receives the number of shared files
         Object[] formatArgs = new Object[]{uris.size()};
         // For example, three paths and the title pattern "%d files" give the chooser title "3
         // files". A pattern with no format specifier is used unchanged.
         String chooserTitle = String.format(String.valueOf(title), Arrays.copyOf(formatArgs, formatArgs.length));
         Intrinsics.checkNotNullExpressionValue(chooserTitle, "java.lang.String.format(this, *args)");
         context.startActivity(Intent.createChooser(mediaIntent, chooserTitle));
      } catch (ActivityNotFoundException e) {
         e.printStackTrace();
      }

   }

   /**
    * Private, so INSTANCE is the only instance.
    */
   private ShareUtil() {
   }
}
