package org.fenmevex.moml.core.framework;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records 16-bit mono audio on a background thread into two alternating buffers and reports a
 * level for each full buffer.
 */
public final class AudioRecorder {
	//level from the non-negative samples among the first off samples
    private static int calculatePowerDb(short[] sdata, int off) {
        double sum = 0;
        double sqsum = 0;
        int cnt = 0;
        for (int i=0;i<off;i++) {
               final long v = sdata[i];
               if(v >= 0){
                      sum += v;
                      // v is a long, so v * v cannot overflow; 32768 squared fits easily.
                      sqsum += v * v;
                      cnt++;
               }
        }
        new StringBuilder("calculatePowerDb(0) - sum : ").append(sum).append(", sqsum : ").append(sqsum).append(", sdata.len : ").append(sdata.length).append(", cnt : ").append(cnt);
        // Divides by off and again by cnt. For samples {100, -50, 300, 0} with off 4: sum is 400,
        // cnt is 3, and 400 / 4 / 3 = 33. With no non-negative samples, or off 0, the result is
        // NaN, which the cast turns into 0.
        return (int) (sum / off / cnt);
    } 
    //recorder variables
	private AudioRecord recorder;
	//double buffering to avoid sampling delays etc.
	private short[][] buffers = null;
	//current buffer
	private int bufferIndex = 0;
	//number of sample written in current buffer
	private int pos = 0;
	private int bufferSize = 0;
	private long delay = 0;
	private AudioLevelListener mon = null;
	private boolean running = false;
	//thread
	private Thread thread = null;
	//for monitor
	private short[] lastData;
    private long lastDataNum = 0;
    private long drawnNum = 0;
    //start recording
	public final void start(int samplingRate, int bufferSize, AudioLevelListener monitor) {
    	synchronized(this) {
    		//get the minimum buffers size 
    		int minBufSize = 2*AudioRecord.getMinBufferSize(samplingRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
    		int effectiveRate = samplingRate;
    		//create the AudioRecord object and set the buffers to twice this size to avoid buffer overflows etc.
    		recorder = new AudioRecord
    			(
    	        	MediaRecorder.AudioSource.VOICE_RECOGNITION,
    	        	effectiveRate,
    	        	AudioFormat.CHANNEL_CONFIGURATION_MONO,
    	        	AudioFormat.ENCODING_PCM_16BIT,
    	        	minBufSize
    			);                
            //recording interval
            this.bufferSize = bufferSize;
            // Time in ms to fill one buffer. For 8000 Hz and 1024 samples: 8000 / 1024 = 7.8125,
            // and 1000 / 7.8125 = 128.
            delay = (long) ( 1000.0f / ( ( (float) effectiveRate ) / bufferSize ) );
            //create double buffer
            buffers = new short[2][this.bufferSize];                
            //start from the beginning
            bufferIndex = 0;
            pos = 0;
            //keep links
            mon = monitor;
            running = true;
            //create a thread to keep reading and start it up
            thread = new Thread(new AudioRecorderTask(this), "Audio Reader");
            thread.start();            
    	}
    }
    //stop recording
    public final void stop() {
    	//just reset the running flag to make the thread exit cleanly
    	synchronized(this) {
    		running = false;
    	}
        //and join it until it terminates
    	try {
    		// Join outside the lock, because the reader thread takes this lock in dispatchBuffer
    		// and joining while holding it could deadlock. For the same reason stop must not be
    		// called from onPowerLevel, which runs on the reader thread and would join itself.
    		// The level trigger does stop from there, so the reader thread never joins itself.
    		if ( thread != null && thread != Thread.currentThread() ) thread.join();
    	} catch (InterruptedException ie) {
    	}
    	thread = null;
    	//now we can close/dispose the recorder 
    	synchronized(this) {
	    	if (recorder != null) 
	    	{
	    		// Released only after the thread has exited, so the read loop never touches a
	    		// released recorder.
	    		recorder.release();
	    		recorder = null;
	    	}
    	}
    }
    
    final void readLoop() {
    	//wait for recorder to be ready
        try {
	        // Polls at most four times, 50 ms apart, about 200 ms in all.
	        for (int i=200;i>0 && recorder.getState() != AudioRecord.STATE_INITIALIZED; i-=50) {
	        	Thread.sleep(50);
	        }
        } 
        catch (InterruptedException ie) {
        }
        // the recorder never became ready
        if(recorder.getState() != AudioRecord.STATE_INITIALIZED) {
        	onReadFailed();
        	running = false;
        	return;
        }
        try {
    		//set recording state
        	recorder.startRecording();
            while (running) {
            	//current buffer
                short[] sdata = null;
                //current position in buffer                    
                int idx = 0;
                long start = System.currentTimeMillis();
                //if we are still running...
		        if(!running) break;
                {
                	//determine how many samples to read            	
                	int desired = bufferSize;
                	// Caps the read at the space left, e.g. a 1024-sample buffer with pos 1000
                	// reads at most 24.
                	if (desired > bufferSize - pos) desired = bufferSize - pos;
                	//get the buffer
                	sdata = buffers[bufferIndex];
                	synchronized(sdata) {
                        //and the position in the buffer
                		idx = pos;                          
	                	//try reading the desired # of samples 
                		int numread = recorder.read(sdata, idx, desired);  
                		// After a short read pos moves forward and the next pass keeps filling the
                		// same buffer.
                		boolean full = false;
                		//return if shutting down...                        
                		if(!running) break;
                        //if it was a read error
                		if(numread < 0) {
                			onReadFailed();
                			running = false;
                			break;
                		} 
                		//buffer is still being filled
                		else if (idx + numread < bufferSize) {
                			//keep track of current position in the buffer
                			pos = idx + numread;
                		} 
                		//buffer is full
                		else {
                			//switch to the other buffer on the next iteration
                			bufferIndex = (bufferIndex+1) % buffers.length;
                			//start from the beginning
                			pos = 0;
                			full = true;
                			//keep existing sdata, then wait for monitor to finish processing
                		}
                        //if buffer is full
                		if (full) {
                            //dispatch data to monitor
	                		dispatchBuffer(sdata);
	                		long nanos = System.currentTimeMillis() - start;
	                		// Sleeps for the rest of one buffer period, but never less than 5 ms.
	                		// wait releases sdata's monitor while it waits.
	                		long waitTime  = delay - (nanos);
	                		//make sure at least 5 millis are given for events to process
	                		if (waitTime < 5) waitTime = 5;
	                		//wait a while to mimize CPU usage
	                		try {
	                			sdata.wait(waitTime);
	                		} catch (InterruptedException ie) {}
                		}
                	}    
                }
            }
        } finally {
        	//stop recording now           	
        	if(recorder != null && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
        		recorder.stop();
        }
    }

	/**
	 * Runs on the reader thread, holding both sdata's lock and this recorder's lock while the
	 * listener is called. The notify is legal because the caller holds theBuffer's monitor,
	 * theBuffer being sdata.
	 */
	private void dispatchBuffer(short[] sdata) {            
        synchronized(this) {
            lastData = sdata;
            lastDataNum++;
            if (lastData == null) return;
            if (lastDataNum <= drawnNum) return;
            drawnNum = lastDataNum; 
            short[] theBuffer = lastData;
            int length = 0;
            
            if (theBuffer != null) {
	            length = theBuffer.length;
	        }
            // The level covers the whole buffer, since length is the array length.
            mon.onPowerLevel(calculatePowerDb(theBuffer, length));
            //let the re-reader run...
            theBuffer.notify();
        }
    }

    // read failures are not reported to the listener
    private void onReadFailed() {
    	AudioLevelListener handler = mon; 
    }

}
