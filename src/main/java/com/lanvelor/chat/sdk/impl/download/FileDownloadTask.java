/*
 * Downloads a URL to a file on a background thread with resume and retry, and leaves the callbacks
 * to subclasses. Bytes go to a temp file in the target's directory, named from the digest of the
 * URL, so a later task for the same URL continues from the temp file's current length with a Range
 * request. Only a completed download is renamed to filePath and reported through onSuccess;
 * anything else goes to onFailure. Setting cancelled stops the loops and suppresses the final
 * callback.
 */
package com.lanvelor.chat.sdk.impl.download;

import android.os.AsyncTask;

import com.lanvelor.chat.sdk.impl.util.CodecUtil;
import com.lanvelor.chat.sdk.impl.util.Logger;
import com.lanvelor.chat.sdk.impl.util.NetworkUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class FileDownloadTask extends AsyncTask<String,Integer,Boolean> {
	
	String url = "";
	String filePath = "";
	String tempPath = "";
	boolean cancelled = false;
	String errorMessage = "";
	long downloadedBytes = 0;
	int totalLength = 0;
	final HttpClientImpl owner;
	
	public FileDownloadTask(HttpClientImpl owner, final String url, final String filePath) {
		super();
		this.owner = owner;
		this.url = url + "";
		this.filePath = filePath + "";
	}
	
	abstract void onProgress(final int progress, int downloadedBytes, int totalLen);
	abstract void onFailure(String error);
	abstract void onSuccess(String path);
	
    //获取长度  
    private int fetchContentLength(String url, int contentLength) {  
    	// A positive known length is reused without a request. Otherwise a connection is opened
    	// just to read Content-Length. The result is 0 after an error, and -1 when the server
    	// gives no length.
    	if (contentLength > 0) {
    		return contentLength;
    	}
    	contentLength = 0;
    	
		HttpURLConnection conn = null;
        
		try {  
            conn = (HttpURLConnection) new URL(url).openConnection();  
            conn.setConnectTimeout(5 * 1000);  
            conn.setRequestProperty("Referer", new URL(url).toString());  
            conn.connect();
            contentLength = conn.getContentLength();

        } catch(Exception ex) {  
            Logger.debug("getLength err: " + ex.getClass() + ": " + ex.getMessage());  
            
        } finally {  
        	if (conn != null) {
        		try{
        			conn.disconnect();  
        		} catch(Exception ex) { }  
        	}
        }  
          
        return contentLength;  
    } 

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean result = false;
		
		// Each exception counts as one error. After a 2-second pause the whole attempt restarts,
		// until 15 errors or cancellation. Any outcome without an exception leaves the loop after
		// one pass.
		int errCount = 0;
		
		while (true) {
			HttpURLConnection conn = null;
			InputStream is = null;
			RandomAccessFile raf = null;
			try {
				Logger.debug("url: " + url);
				
				URL url2 = new URL(url);  
		        File file = new File(filePath);  
		        
		        // 删除文件
		        if (file.exists()) {
		        	// Any earlier finished file is deleted, because only the temp file carries
		        	// resumable data.
		        	file.delete();
		        }
		        
		        // 创建目录
		        File dir = file.getParentFile();
		        if (dir != null && !dir.exists()) {
		        	dir.mkdirs();
		        }
		        
		        tempPath = dir.getAbsolutePath() + "/" + CodecUtil.digest(url) + ".down.temp";
		        File downFile = new File(tempPath);
		        Logger.debug("save to: " + tempPath);
		        
		        // 删除下载临时文件
		        File[] files = dir.listFiles();
		        
		        if (files != null) {
		        	for (File temp : files) {
			        	// Other temp downloads in this directory that are untouched for over 7
			        	// days (604,800,000 ms) are removed. The current temp file is kept for
			        	// resuming.
			        	if (temp.getName().endsWith(".down.temp") && !temp.getName().endsWith(downFile.getName()) 
			        			&& Math.abs(System.currentTimeMillis() - temp.lastModified()) > 7 * 24 * 3600 * 1000L) {
			        		Logger.debug("del downtemp: " + temp);
			        		temp.delete();
			        	}
			        }
		        }
		        
		        //检查下载文件
		        if (!downFile.exists()) {
		        	downFile.createNewFile();
		        }

		        // The temp file's length is the resume offset. For example, 300 of 1000 bytes
		        // already saved gives start 300 and "bytes=300-1000".
		        long start = downFile.length();
		        
		        conn = (HttpURLConnection) url2.openConnection();  
		        conn.setConnectTimeout(5 * 1000);  
		        conn.setRequestProperty("Referer", url2.toString());  
		        int total = fetchContentLength(url, totalLength);
		        if (start > 0 && total > 0) {
		        	Logger.debug("exist len: " + start);
                    conn.setRequestProperty("RANGE", "bytes=" + start + "-" + total);
                }
		        
		        Logger.debug("total len: " + total);
		        
		        conn.connect();
		        
		        if (cancelled) {
		        	Logger.debug("hasCancel");
		        	break;
		        }

				// A temp file already as long as the expected total counts as complete without
				// reading the body.
				if (total > 0 && start == total) {
					publishProgress(100, total, total);
		        	result = true;
		        	break;
		        }
				
				if (cancelled) {
					break;
				}
		        
				// A temp file longer than the total cannot be resumed, so it is emptied and
				// writing starts again from 0.
				if (total > 0 && start > total) {
					Logger.error("down len err, start:"+start+" > total:"+total);
					downFile.delete();
					downFile.createNewFile();
					start = 0;
				}
				
				// A server that ignores the Range request answers with something other than 206,
				// so writing restarts at offset 0 over the old bytes.
				if (start > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					start = 0;
				}
				
		        is = conn.getInputStream();  
		        int len = (int) start;
		        byte[] buff = new byte[4096];
		        
		        long lastTime = System.currentTimeMillis();
		        if (cancelled) {
		        	break;
		        }

		        raf = new RandomAccessFile(downFile, "rw");  
            	raf.seek(start);
            	
		        while (true) {
		        	int count = is.read(buff);  
		        	
		        	// len is the resume offset plus the bytes read so far, and percent is len over
		        	// total. For example, 512 of 1024 bytes gives 50.
		        	len += Math.max(count, 0);

		        	int percent = (int) ((float) len / total * 100);
		        	
		        	if (cancelled) {
			        	break;
			        }
		        	
		        	// When read reports the end of the stream, 100% is published before the loop
		        	// exits.
		        	if (count <= 0) {
		        		publishProgress(100, len, total);
		        		break;
		        	}
		        	
		        	// Progress is published at most once a second.
		        	if (System.currentTimeMillis() - lastTime >= 1000L) {
		        		lastTime = System.currentTimeMillis();
		        		publishProgress(percent, len, total);
		        	}
		                
	            	raf.write(buff, 0, count);
	            		            	
	            	// 检查是否已经取消
	            	if (cancelled) {
	            		break;
	            	}
		        }
		        
		        // The temp file's length decides the outcome. If it equals total the download
		        // succeeds. A mismatch against a known total fails with a message. An unknown
		        // total (0 or less) is accepted as success.
		        if (raf.length() == total) {
		        	result = true;
		        	
		        } else {
		        	if (total > 0) {
		        		errorMessage = "下载校验大小失败: expect " + total + " but down " + raf.length();
		        	} else {
		        		result = true;
		        		Logger.debug("down as succ, but getContentLength = " + total);
		        	}
		        }
			
			} catch (Exception e) {
				String noNetwork = NetworkUtil.isNetworkAvailable(owner.context) ? "" : " (no net) ";
				errorMessage = noNetwork + e.getClass() + ": " + e.getMessage();
				Logger.debug("down err: " + errorMessage);
				errCount ++;
				if (errCount < 15) {
					try {
						Thread.sleep(2000);
						
					} catch (Exception ex) {
						
					}
				}
				
				if (errCount < 15 && !cancelled) {
					continue;
				}
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (raf != null) {
						raf.close();
					}
				} catch (Exception ex) { }
				if (conn != null) {
					conn.disconnect();
				}
			}
			
			break;
		}
		
		return result;
	}
	
	@Override  
    protected void onPostExecute(Boolean result) {
		if (cancelled) {
			return ;
		}
		
        if (result && tempPath != null) {
        	File temp = new File(tempPath);
        	File downFile = new File(filePath);
        	
        	// The temp file becomes filePath only through a successful rename. A failed rename is
        	// reported as a failure naming both paths.
        	if (temp.exists()) {
            	if (temp.renameTo(downFile)) {
            		onSuccess(filePath);
            	} else {
            		onFailure("rename " + tempPath + " to " + filePath + " fail!");
            	}
            	
        	} else {
        		onFailure("not exists " + tempPath);
        	}
        	
        } else {
        	onFailure(errorMessage != null ? errorMessage : "fail");
        }
    }  
	
	@Override
    protected void onProgressUpdate(Integer... values) {
		// Values arrive as percent, downloaded bytes and total, so fewer than three values are
		// ignored.
		if (values == null || values.length < 3) {
			return;
		}
		
		// 更新进度信息
        onProgress(values[0], values[1], values[2]);
    }

}
