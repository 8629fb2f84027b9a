/*
 * Implements RecordRepository by handing each record straight to RecordDatabaseDataSource, so any
 * exception from the insert reaches the caller unchanged.
 */
package com.oblalor.dotetimer.data.repository

import com.oblalor.dotetimer.data.datasource.RecordDatabaseDataSource
import com.oblalor.dotetimer.domain.model.Record
import com.oblalor.dotetimer.domain.repository.RecordRepository

class RecordRepositoryImpl(
    private val recordDatabaseDataSource: RecordDatabaseDataSource
) : RecordRepository {
    override fun insertRecord(record: Record) {
        recordDatabaseDataSource.insertRecord(record)
    }
}
