/*
 * Serializable record of one permission entry: a permission string plus optional label, text and
 * icon id. The full and permission-only constructors reject a null permission through Kotlin
 * Intrinsics checks. The no-argument constructor and the setters accept any value, including null.
 * PermissionsManager copies getPermissions from each model into its request array.
 */
package com.garlevan.videomaker.permissions;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PermissionsModel implements Serializable {
    public static final Companion Companion = new Companion(null);
    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize.
     */
    public static final long serialVersionUID = 1;
    public int icon;
    public String label;
    public String permissions;
    public String text;

    /**
     * Leaves every field null or 0; PermissionsManager starts with one such placeholder until
     * addArrayListItem replaces it.
     */
    public PermissionsModel() {
    }

    public PermissionsModel(String label, String text, int icon, String permissions) {
        Intrinsics.checkParameterIsNotNull(label, "label");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        this.label = label;
        this.text = text;
        this.icon = icon;
        this.permissions = permissions;
    }

    /**
     * Label and text stay null and icon stays 0.
     */
    public PermissionsModel(String permissions) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        this.permissions = permissions;
    }

    public final int getIcon() {
        return this.icon;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getPermissions() {
        return this.permissions;
    }

    public final String getText() {
        return this.text;
    }

    public final void setIcon(int icon) {
        this.icon = icon;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
