package com.belvivik.vault.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javafx.concurrent.Task;

import org.apache.hc.client5.http.classic.HttpClient;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A task for download a file from a remote location to local file system.
 *
 */
public class FileDownload extends Task<File> {
  private static final Logger logger = LogManager.getLogger(FileDownload.class);

  /** Default buffer size for downloading (1KB) */
  private static final int DEFAULT_BUFFER_SIZE = 1024;

  /** Http client */
  private final HttpClient httpClient;

  /** Remote url */
  private final String remoteUrl;

  /** Local file */
  private final File localFile;

  /** Buffer size */
  private final int bufferSize;

  /**
   * Creates a new instance of FileDownload.
   * @param remoteUrl the remote url
   * @param localFile the local file
   */
  public FileDownload(String remoteUrl, File localFile) {
    // Each task made this way gets its own default client and a 1 KB buffer.
    this(HttpClients.createDefault(), remoteUrl, localFile, DEFAULT_BUFFER_SIZE);
  }

  /**
   * Creates a new instance of FileDownload.
   * @param httpClient the http client
   * @param remoteUrl the remote url
   * @param localFile the local file
   * @param bufferSize buffer size
   */
  public FileDownload(HttpClient httpClient, String remoteUrl, File localFile, int bufferSize) {
    this.httpClient = httpClient;
    this.remoteUrl = remoteUrl;
    this.localFile = localFile;
    this.bufferSize = bufferSize;
  }

  /**
   * Gets an URL of the file to download.
   * @return an URL of the file to download
   */
  public String getRemoteUrl() {
    return remoteUrl;
  }

  /**
   * Gets a file to download.
   * @return a file to download
   */
  public File getLocalFile() {
    return localFile;
  }

  @Override
  protected File call() throws Exception {
    logger.info("Downloading file {} to {}", remoteUrl, localFile.getAbsolutePath());
    var httpGet = new HttpGet(remoteUrl);
    // executeOpen leaves the response open so the body can be streamed. A null target host means
    // the host comes from the URL.
    var response = httpClient.executeOpen(null, httpGet, null);
    var result = new Result(response.getCode(), response.getEntity().getContent(),
        response.getEntity().getContentLength());
    var status = result.status;
    logger.info("Download status: {}", status);
    // Only 2xx codes count as success. The body is closed before throwing so the open response is
    // released.
    if (status < 200 || status >= 300) {
      logger.warn("Download failed with http code {}", status);
      result.content.close();
      throw new Exception();
    }
    InputStream content = result.content;
    OutputStream out = null;
    try {
      long contentLen = result.contentLen;
      logger.info("Size of file to download is {}", contentLen);

      // Make sure parent path exists.
      File parentFile = localFile.getParentFile();
      parentFile.mkdirs();

      // Start download.
      out = new FileOutputStream(localFile);
      byte[] tmp = new byte[bufferSize];
      int len, downloaded = 0;
      while ((len = content.read(tmp)) != -1) {
        out.write(tmp, 0, len);
        downloaded += len;
        // Progress is reported after every chunk. If the server gave no length, the maximum is
        // negative and JavaFX shows progress as indeterminate.
        updateProgress(downloaded, contentLen);
        // The percentage is truncated: 512 of 2048 bytes logs 25.
        logger.info("Downloaded {} of {} bytes ({}) for file", downloaded, contentLen, (int) ((double) downloaded / (double) contentLen * 100.0));
      }
      logger.info("Downloading of file {} to {} completed successfully", remoteUrl, localFile.getAbsolutePath());
      return localFile;
    } finally {
      // Both streams are closed whether the copy succeeded or threw.
      content.close();
      if (out != null) {
        out.close();
      }
    }
  }

  /**
   * Http result.
   */
  record Result(int status, InputStream content, long contentLen) {
  }
}
