/*
 * Builds PermissionsManager instances preset with this app's permission list, which holds only
 * WRITE_EXTERNAL_STORAGE. Each initialize call runs the manager's Builder with the stored context
 * and a fresh list. Every call therefore gives a new manager rather than a shared one. The
 * overload that takes a callback also wires that callback in as the manager's listener.
 */
package com.garlevan.videomaker.permissions;

import android.content.Context;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class InitPermissions {
    public static final Companion Companion = new Companion(null);
    public Context context;

    public InitPermissions(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return this.context;
    }

    public final ArrayList<PermissionsModel> getList() {
        ArrayList<PermissionsModel> arrayList = new ArrayList<>();
        // Label and text are empty and icon is 0; PermissionsManager reads only the permission
        // string from each model.
        arrayList.add(new PermissionsModel("", "", 0, "android.permission.WRITE_EXTERNAL_STORAGE"));
        return arrayList;
    }

    /**
     * No callback is set, so the results of requests made through this manager reach no
     * PermissionsCallback.
     */
    public final PermissionsManager<?> initialize() {
        PermissionsManager build = new PermissionsManager.Builder().addContext(this.context).addArrayListItem(getList()).build();
        Intrinsics.checkExpressionValueIsNotNull(build, "PermissionsManager.Build…ist)\n            .build()");
        return build;
    }

    /**
     * The callback must be non-null and becomes the manager's listener for grant, denial and
     * never-ask-again reports.
     */
    public final PermissionsManager<?> initialize(PermissionsCallback permissionsCallback) {
        Intrinsics.checkParameterIsNotNull(permissionsCallback, "callback");
        PermissionsManager build = new PermissionsManager.Builder().addContext(this.context).addArrayListItem(getList()).addListener(permissionsCallback).build();
        Intrinsics.checkExpressionValueIsNotNull(build, "PermissionsManager.Build…ack)\n            .build()");
        return build;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    /**
     * Despite the name, this returns a new instance on each call; nothing is cached.
     */
    public static InitPermissions getInstance(Context context) {
        return Companion.getInstance(context);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final InitPermissions getInstance(Context context) {
            return new InitPermissions(context);
        }
    }
}
