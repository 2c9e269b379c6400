/*
 * Each exe method checks the busy flag and then the connection, answers the listener directly when
 * either check fails, and otherwise sets the flag and hands a command to the pool or, for uploads,
 * starts a CmdUpFileTask. The command classes report through the listener interfaces declared here
 * but do not clear the flag themselves; callers must call setWorking(false) after a result, as
 * FileInfo's upload callback does. Waiting uploads in the file list are started one at a time
 * through observerUploadFile.
 */
package com.prilelor.ftp;

import com.prilelor.terminal.ui.ftpmanage.presenter.FTPManagePresenter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.net.ftp.FTPClient;

/**
 * FTP客户端
 * <p>
 * Process-wide holder of one FTPClient, a pool of five worker threads and the upload list.
 * isWorking lets only one command run at a time; while it is set, every exe method answers 206
 * and queues nothing.
 */
public class FTPClienter {
    private static final int MAX_THREAD_NUMBER = 5;// 最大线程数
    private static FTPClienter mInstance;
    /**
     * Static and shared with every command; the constructor makes a new one and clear() drops it
     * together with mInstance.
     */
    private static FTPClient mFTPClient;
    private boolean isWorking = false;
    private ExecutorService mThreadPool;// 线程池
    // 文件信息集合
    private List<FileInfo> fileInfos = new ArrayList<>();

    private FTPClienter() {
        mThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUMBER);
        mFTPClient = new FTPClient();
    }

    /**
     * Returns null before createFTPClient and after clear(); FileInfo calls it without a check, so
     * the instance must exist by then.
     */
    public static FTPClienter getInstance() {
        return mInstance;
    }

    public static FTPClienter createFTPClient() {
        if (mInstance == null) {
            mInstance = new FTPClienter();
        }
        return mInstance;
    }

    public boolean isFTPConnect(){
        if(mFTPClient==null) {
            return false;
        }
        return mFTPClient.isConnected();
    }
    
    public boolean isWorking(){
        return isWorking;
    }

    public void setWorking(boolean isWorking){
        this.isWorking = isWorking;
    }

    /**
     * Disconnects the client, shuts the pool down once its queued commands have run and drops
     * both. The next createFTPClient builds a fresh client and pool.
     */
    public void clear(){
        setWorking(false);
        fileInfos.clear();
        mThreadPool.shutdown();
        try {
            mFTPClient.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mFTPClient = null;
        mInstance = null;
    }

    public void observerUploadFile(FTPManagePresenter ftpManagePresenter){
        // Calls startUpload on each waiting file, but a start that succeeds sets the busy flag, so
        // later ones return at once. The upload callback calls this again on completion, which
        // starts the next waiting file, giving one upload at a time in list order.
        for(FileInfo fileInfo : fileInfos){
            if(fileInfo.getState() == FileInfo.STATE_WAIT ){
                fileInfo.startUpload(ftpManagePresenter);
            }
        }
    }

    public void exeConnect(FTPBuild mFTPBuild,ConnectListener listener){
        if(isWorking){
            listener.onConnect(206,"服务器繁忙，请稍后操作!");
            return;
        }
        // When already connected, no command runs and the flag stays clear, and the listener gets
        // the same 205 as a fresh login.
        if(!mFTPClient.isConnected()){
            isWorking = true;
            mThreadPool.execute(new CmdConnect(mFTPBuild,mFTPClient,listener));
        }else{
            listener.onConnect(205,"已登录FTP服务器");
        }
    }

    public void exeDisConnect(DisConnectListener listener) {
        if(isWorking) {
            listener.onError(206,"服务器繁忙，请稍后操作!");
            return;
        }
        if(isWorking()||!isFTPConnect()){
            listener.onError(201,"FTP服务未连接");
            return;
        }
        isWorking=true;
        mThreadPool.execute(new CmdDisConnect( mFTPClient, listener));
    }

    public void exeCmdFileList(ListFileListener listener) {
        if(isWorking){
            listener.onError(206,"服务器繁忙，请稍后操作!");
            return;
        }
        if(mFTPClient ==null||!mFTPClient.isConnected()) {
            listener.onError(201, "FTP服务未连接");
            return;
        }
        isWorking = true;
        mThreadPool.execute(new CmdFileList(mFTPClient, listener));
    }
    
    public void exeCmdUpload(FileInfo fileInfo,UploadFileListener listener) {
        if(isWorking){
            listener.onError(206,"服务器繁忙，请稍后操作!");
            return;
        }
        if(mFTPClient ==null||!mFTPClient.isConnected()) {
            // Not-connected is reported here as 205, while list and disconnect use 201 for the
            // same case.
            listener.onError(205, "FTP服务未连接");
            return;
        }
        isWorking = true;
        //设置上传参数
        CmdUpFileTask cmdUpFileTask = new CmdUpFileTask(mFTPClient,fileInfo,listener);
        // The upload runs on AsyncTask's own executor, not on mThreadPool; AsyncTask requires
        // execute() to be called from the main thread.
        cmdUpFileTask.execute();
    }


    /**
     * 删除文件
     * @param fileInfo 要删除的文件
     */
    public void exeCmdDeleteFile(FileInfo fileInfo,DeleteFileListener listener) {
        if(isWorking){
            listener.onError(206,"服务器繁忙，请稍后操作!");
            return;
        }
        if(mFTPClient ==null||!mFTPClient.isConnected()) {
            listener.onError(205, "FTP服务未连接");
            return;
        }
        isWorking = true;
        mThreadPool.execute(new CmdDeleteFile(mFTPClient,fileInfo,listener));
    }

    public List<FileInfo> getFileInfos() {
        return fileInfos;
    }

    /**
     * Matches a local file against the upload list by exact file name only, e.g. dir/a.txt matches
     * an entry named "a.txt" whatever its path.
     */
    public boolean isCheckFtp(File file) {
        String fileName = file.getName();
        for(FileInfo fileInfo:fileInfos){
            if(fileName.equals(fileInfo.getFileName())){
                return true;
            }
        }
        return false;
    }

    public void setFileInfos(List<FileInfo> fileInfos) {
        this.fileInfos = fileInfos;
    }

    public interface ConnectListener {

        void onConnect(int resultCode ,String msg);

        void onError(int resultCode ,String msg);

    }

    public interface ListFileListener {
        void onAcceptData(int requestType, List<FileInfo> list);

        void onError(int resultCode ,String msg);
    }

    public interface DisConnectListener {

        void onDisConnect(int resultCode ,String msg);

        void onError(int resultCode ,String msg);

    }

    public interface DeleteFileListener {

        void onAcceptData(int resultCode ,String msg);

        void onError(int resultCode ,String msg);

    }
}
