/*
 * The three timer phases; entry order sets the order of the dashboard's mode chips, and name, not
 * label, is the stored form read back by fromName.
 */
package com.ralmelin.focus.model

/**
 * label is what the screens and notifications show, and the session type that a finished session
 * is stored with.
 */
enum class TimerMode(val label: String) {
    FOCUS("Focus"),
    SHORT_BREAK("Short Break"),
    LONG_BREAK("Long Break");

    companion object {
        /** The mode saved under name; an unknown name gives FOCUS. */
        fun fromName(name: String): TimerMode = entries.firstOrNull { it.name == name } ?: FOCUS
    }
}
