/*
 * Storage contract that RecordUseCase writes each single-day record piece to.
 */
package com.oblalor.dotetimer.domain.repository

import com.oblalor.dotetimer.domain.model.Record

interface RecordRepository {
    fun insertRecord(record: Record)
}
