package com.oblalor.dotetimer.domain.model

/**
 * start and end are epoch milliseconds; RecordUseCase reads them as Timestamps.
 */
data class Record(val uuid: String, val start: Long, val end: Long, val todo_id: String, val updated: Long)
