/*
 * Timer states; FocusTimerService.update posts only for RUNNING and PAUSED.
 */
package com.ralmelin.focus.model

enum class TimerState { IDLE, RUNNING, PAUSED, COMPLETED }
