/*
 * Splits a time record at local midnights so that each stored piece lies within one calendar day.
 * It passes the pieces to the repository in time order.
 */
package com.oblalor.dotetimer.domain.usecase

import com.oblalor.dotetimer.domain.model.Record
import com.oblalor.dotetimer.domain.repository.RecordRepository
import java.sql.Timestamp
import java.util.Calendar

class RecordUseCase(private val recordRepository: RecordRepository) {
    fun insertRecord(record: Record) {
        val start = Calendar.getInstance().also { it.time = Timestamp(record.start) }

        // Start of the local day after record.start; for example, a start at 23:30 on day D gives
        // 00:00 on D+1.
        val midnightAt = Calendar.getInstance().also {
            it.time = start.time
            it.add(Calendar.DATE, 1)
            it.set(Calendar.HOUR_OF_DAY, 0)
            it.set(Calendar.MINUTE, 0)
            it.set(Calendar.SECOND, 0)
            it.set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        // An end exactly at midnight is not same-day, so the recursion also stores a piece that
        // starts and ends at that midnight.
        val sameDay = record.end < midnightAt

        // A record crossing midnight is split there, and the rest again at each later midnight
        if (!sameDay) {
            recordRepository.insertRecord(record.copy(end = midnightAt))
            insertRecord(record.copy(start = midnightAt))
        } else {
            recordRepository.insertRecord(record)
        }
    }
}
