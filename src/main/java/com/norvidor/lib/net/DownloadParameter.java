/*
 * Holds the two file paths for one download, a temporary path and a save path, both null until
 * their setters run.
 */
package com.norvidor.lib.net;

/**
 * 下载配置
 */
public class DownloadParameter {

  private String tempFilePath;

  private String saveFilePath;

  public String getSaveFilePath() {
    return saveFilePath;
  }

  public void setSaveFilePath(String saveFilePath) {
    this.saveFilePath = saveFilePath;
  }

  public String getTempFilePath() {
    return tempFilePath;
  }

  public void setTempFilePath(String tempFilePath) {
    this.tempFilePath = tempFilePath;
  }

}
