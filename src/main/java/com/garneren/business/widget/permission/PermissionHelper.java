/*
 * Declares an empty final class with no fields or methods.
 */
package com.garneren.business.widget.permission;

public final class PermissionHelper {
}
