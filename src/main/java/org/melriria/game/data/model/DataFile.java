/*
 * Holds one uploaded data file's record as a mutable bean: private fields, each with a plain
 * getter and setter that store and return the value unchanged. Numeric fields are boxed Integers,
 * so any of them can be null when unset, and timestamps and the raw-data URL are kept as unparsed
 * strings. Nothing here validates, copies or links fields, so callers must set every value they
 * need themselves.
 */
package org.melriria.game.data.model;

public class DataFile {
    private String applicationVersion;
    /**
     * Boxed like every numeric field here: null means no value, and unboxing it, as in int s =
     * getCompletionStatusId(), throws NullPointerException when it was never set.
     */
    private Integer completionStatusId;
    /**
     * Timestamps are stored as text exactly as given; no format or time zone is checked, so
     * comparing two of them means parsing them first.
     */
    private String createdUtcTimestamp;
    private Integer deviceUserId;
    private String filename;
    private Integer firmwareId;
    private Integer id;
    private Integer lifecycleStatus;
    private String modifiedUtcTimestamp;
    private Integer parsingRuleId;
    private Integer processingStatusId;
    private String uploadTimestamp;
    /**
     * Kept as a bare String and not parsed into a URL, so a malformed value only shows up when
     * something tries to use it.
     */
    private String urlOfRawData;

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public Integer getCompletionStatusId() {
        return completionStatusId;
    }

    public String getCreatedUtcTimestamp() {
        return createdUtcTimestamp;
    }

    public Integer getDeviceUserId() {
        return deviceUserId;
    }

    public String getFilename() {
        return filename;
    }

    public Integer getFirmwareId() {
        return firmwareId;
    }

    public Integer getId() {
        return id;
    }

    public Integer getLifecycleStatus() {
        return lifecycleStatus;
    }

    public String getModifiedUtcTimestamp() {
        return modifiedUtcTimestamp;
    }

    public Integer getParsingRuleId() {
        return parsingRuleId;
    }

    public Integer getProcessingStatusId() {
        return processingStatusId;
    }

    public String getUploadTimestamp() {
        return uploadTimestamp;
    }

    public String getUrlOfRawData() {
        return urlOfRawData;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public void setCompletionStatusId(Integer completionStatusId) {
        this.completionStatusId = completionStatusId;
    }

    public void setCreatedUtcTimestamp(String createdUtcTimestamp) {
        this.createdUtcTimestamp = createdUtcTimestamp;
    }

    public void setDeviceUserId(Integer deviceUserId) {
        this.deviceUserId = deviceUserId;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFirmwareId(Integer firmwareId) {
        this.firmwareId = firmwareId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLifecycleStatus(Integer lifecycleStatus) {
        this.lifecycleStatus = lifecycleStatus;
    }

    public void setModifiedUtcTimestamp(String modifiedUtcTimestamp) {
        this.modifiedUtcTimestamp = modifiedUtcTimestamp;
    }

    public void setParsingRuleId(Integer parsingRuleId) {
        this.parsingRuleId = parsingRuleId;
    }

    public void setProcessingStatusId(Integer processingStatusId) {
        this.processingStatusId = processingStatusId;
    }

    public void setUploadTimestamp(String uploadTimestamp) {
        this.uploadTimestamp = uploadTimestamp;
    }

    public void setUrlOfRawData(String urlOfRawData) {
        this.urlOfRawData = urlOfRawData;
    }
}
