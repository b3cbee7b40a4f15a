/*
 * Declares an empty public class with no fields or methods.
 */
package com.melnoro.mindmaster.view.tinker;

public class BaseBuildInfo {
}
