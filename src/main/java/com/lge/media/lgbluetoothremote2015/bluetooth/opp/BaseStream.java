package com.lge.media.lgbluetoothremote2015.bluetooth.opp;

import java.io.IOException;

/**
 * This interface contains operations that both sessions and the streams
 * opened on them need to perform.
 * 
 */
public interface BaseStream {
    /**
     * This method throws an <code>IOException</code> if the stream or
     * connection is closed.
     * 
     * @throws IOException if the connection or stream is closed
     */
    public void ensureOpen() throws IOException;

    /**
     * This method throws an <code>IOException</code> if an operation has
     * already been performed on the stream that required this object to be a
     * new object, such as <code>close()</code>.
     * 
     * @throws IOException if an operation has occurred on this object that
     *         required this object to not be reused
     */
    public void ensureNotDone() throws IOException;

    /**
     * Determines whether any other actions need to be performed.
     * 
     * @param inStream <code>true</code> if the stream is an input stream;
     *        <code>false</code> if the stream is an output stream
     * @param inRequest <code>true</code> if the stream is being call from a
     *        requesting action; <code>false</code> if the stream is being
     *        called from a wait state
     * @return <code>false</code> if the operation should be re-executed;
     *         <code>true</code> if the operation terminated normally;
     * @throws IOException if there is an error while trying to continue the
     *         operation
     */
    public boolean continueOperation(boolean inStream, boolean inRequest) throws IOException;

    /**
     * Informs the session that one of the opened streams has been closed.
     * 
     * @param inStream <code>true</code> if the stream is an input stream;
     *        <code>false</code> if the stream is an output stream
     * @throws IOException if the underlying streams throw an error during the
     *         close operation
     */
    public void streamClosed(boolean inStream) throws IOException;
}
