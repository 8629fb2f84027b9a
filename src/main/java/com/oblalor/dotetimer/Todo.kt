package com.oblalor.dotetimer

/**
 * Holds one to-do's id, name and color for a widget grid cell.
 */
data class Todo(val id: Int, val name: String, val color: Int)
