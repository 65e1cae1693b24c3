/*
 * Reads one progress snapshot of photo replication from the local SQLite table
 * dbo_MobilePhotoReplicationState and returns null when the table is absent or empty.
 * getPhotoReplicationState first asks tableExists, which checks sqlite_master, so a database that
 * has not yet created the table gives null instead of an SQL error. Both methods prepare a
 * statement handle, step it once and close it in a finally block.
 */
package pl.zallatia.android.wapromobile.repository

import ZallaTia.SQLite3.SQLite3

class PhotoReplicationStateRepository {
    private val sqLite: SQLite3 = SQLite3.getInstance()

    data class PhotoReplicationState(
        val downloadedPhotoCount: Int,
        val totalPhotoCount: Int,
        val remainingReplicationCount: Int
    )

    /**
     * Indexes follow the order of the SELECT column list in getPhotoReplicationState, so
     * reordering that list needs these values changed too.
     */
    private object Column {
        const val DOWNLOADED_PHOTO_COUNT = 0
        const val TOTAL_PHOTO_COUNT = 1
        const val REMAINING_REPLICATION_COUNT = 2
    }

    fun getPhotoReplicationState(): PhotoReplicationState? {
        if (!tableExists()) return null
        val query = "SELECT DownloadedPhotoCount, TotalPhotoCount, RemainingReplicationCount " +
                "FROM dbo_MobilePhotoReplicationState LIMIT 1"

        // 0 stands for no prepared handle, so if prepareStatement throws, the finally block skips
        // closeStatement.
        var stmt = 0L
        try {
            stmt = sqLite.prepareStatement(query)
            // Only the first row is read; with no row, execution falls through to return null.
            if (sqLite.nextStep(stmt)) {
                return PhotoReplicationState(
                    downloadedPhotoCount = sqLite.getIntValue(stmt, Column.DOWNLOADED_PHOTO_COUNT),
                    totalPhotoCount = sqLite.getIntValue(stmt, Column.TOTAL_PHOTO_COUNT),
                    remainingReplicationCount = sqLite.getIntValue(stmt, Column.REMAINING_REPLICATION_COUNT)
                )
            }
        } finally {
            if (stmt != 0L) {
                sqLite.closeStatement(stmt)
            }
        }
        return null
    }

    private fun tableExists(): Boolean {
        val query = "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='dbo_MobilePhotoReplicationState'"
        var stmt = 0L
        try {
            stmt = sqLite.prepareStatement(query)
            return if (sqLite.nextStep(stmt)) {
                val count = sqLite.getIntValue(stmt, 0)
                count > 0
            } else {
                false
            }
        } finally {
            if (stmt != 0L) {
                sqLite.closeStatement(stmt)
            }
        }
    }

}
