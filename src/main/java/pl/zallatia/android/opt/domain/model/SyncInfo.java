/*
 * Mutable record of one synchronisation run: its id, start and end dates, the byte counts sent and
 * received, a result code and whether it ran automatically. Every field has a plain getter and
 * setter, with no validation or derived values.
 */
package pl.zallatia.android.opt.domain.model;

import java.util.Date;

public class SyncInfo {
    private int id;
    private Date dateBegin;
    private Date dateEnd;
    private int bytesDownload;
    private int bytesUpload;
    private int syncResult;
    private boolean isAuto;

    /**
     * The argument order puts bytesUpload before bytesDownload, which differs from the field
     * order, so callers must pass upload first. Dates are stored by reference, and nulls are
     * accepted for them.
     */
    public SyncInfo(int id, Date dateBegin, Date dateEnd, int bytesUpload, int bytesDownload, int syncResult, boolean isAuto) {
        this.id = id;
        this.dateBegin = dateBegin;
        this.dateEnd = dateEnd;
        this.bytesDownload = bytesDownload;
        this.bytesUpload = bytesUpload;
        this.syncResult = syncResult;
        this.isAuto = isAuto;
    }

    public int getId() {
        return id;
    }

    public Date getDateBegin() {
        return dateBegin;
    }

    public Date getDateEnd() {
        return dateEnd;
    }

    public int getBytesUpload() {
        return bytesUpload;
    }

    public int getBytesDownload() {
        return bytesDownload;
    }

    public int getSyncResult() {
        return syncResult;
    }

    public boolean isAuto() {
        return isAuto;
    }

    /**
     * Setters replace values without checks; for example, the end date may be set earlier than the
     * begin date.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setDateBegin(Date dateBegin) {
        this.dateBegin = dateBegin;
    }

    public void setDateEnd(Date dateEnd) {
        this.dateEnd = dateEnd;
    }

    public void setBytesUpload(int bytesUpload) {
        this.bytesUpload = bytesUpload;
    }

    public void setBytesDownload(int bytesDownload) {
        this.bytesDownload = bytesDownload;
    }

    public void setSyncResult(int syncResult) {
        this.syncResult = syncResult;
    }

    public void setAuto(boolean auto) {
        isAuto = auto;
    }
}
