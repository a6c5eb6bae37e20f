/*
 * Mutable holder whose only field is the app name.
 */
package me.alvovia.library.tingzlibrary.model;

/**
 * An app row of the apps table, as far as the DAO reads it.
 */
public final class AppInfo {
    public String name;
}
