package com.oblalor.dotetimer.domain.model

data class Todo(
    val uuid: String,
    val name: String,
    val color: Int,
    val repeat: Int
)
