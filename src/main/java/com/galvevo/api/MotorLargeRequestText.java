/*
 * The Builder checks the ChatMotor, system message and file, and resolves the chunk size against
 * the motor's maxChunkInputSize; the built request only carries these values. execute copies them
 * into a new MotorLargeRequestParamsHolder and returns the MotorLargeResponse from
 * MotorLargeRequestTextExecutor. Here build() makes no license call of its own.
 */
package com.galvevo.api;

import com.galvevo.api.listener.progress.AtomicProgressListener;
import com.galvevo.api.listener.progress.ProgressListener;
import com.galvevo.core.executor.large.MotorLargeRequestParamsHolder;
import com.galvevo.core.executor.large.MotorLargeRequestTextExecutor;
import com.galvevo.gpt.api.extractors.TextFormatUtil;
import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request that processes a large text file in chunks of at most
 * inputChunkSize bytes, delegated to MotorLargeRequestTextExecutor.
 */

public class MotorLargeRequestText  {

    /**
     * Read once at class load; it is not final, so package code can switch debug output at run
     * time.
     */
    static boolean DEBUG = FrameworkDebug.isSet(MotorLargeRequestText.class);
	
    private final ChatMotor               chatMotor;
	private final MotorAiOptions          aiOptions;
	private final String                   aiModel;
	private final MotorSystemMessage             systemMessage;
	private final String                  filePath;
	private final int                     inputChunkSizeBytes;
	private final ProgressListener        progressListener;

	//getters (accessor methods)
	public ChatMotor        chatMotor()        { return chatMotor; }
	public MotorAiOptions   aiOptions()   { return aiOptions; }
	public String            aiModel()            { return aiModel; }
	public MotorSystemMessage      systemMessage()      { return systemMessage; }
	public String           filePath()           { return filePath; }
	/**
	 * Returns a new ChunkSize on each call, built from the resolved byte count.
	 */
	public ChunkSize        inputChunkSize()          { return ChunkSize.ofBytes(inputChunkSizeBytes); }
	public ProgressListener progressListener() { return progressListener; }

	private MotorLargeRequestText(Builder builder) {
		this.chatMotor = builder.chatMotor;
		this.aiOptions = builder.aiOptions;
		this.aiModel = builder.aiModel;
		this.systemMessage = builder.systemMessage;
		this.filePath = builder.filePath;
		this.inputChunkSizeBytes = builder.inputChunkSizeBytes;
		this.progressListener = builder.progressListener;
	}
	
	public static Builder builder() {
		return new Builder();
	}
	
	//builder
	public static class Builder {
		private ChatMotor        chatMotor;
		private MotorAiOptions   aiOptions;
		private String            aiModel;
		private MotorSystemMessage      systemMessage;
		private String           filePath;
		/**
		 * 0 means unset; build() replaces any value of 0 or less with the motor's maximum.
		 */
		private int              inputChunkSizeBytes= 0;
		private ProgressListener progressListener;

		public Builder() {
			// The model comes from MOTOR_CHAT_MODEL in the environment, or else
			// MotorDefaultsModels.MOTOR_CHAT_MODEL; each builder gets its own progress counter
			// starting at 0.
			this.aiOptions =MotorAiOptions.builder().build();
			this.systemMessage =null;
			this.aiModel = System.getenv("MOTOR_CHAT_MODEL");
			if (this.aiModel==null) this.aiModel = MotorDefaultsModels.MOTOR_CHAT_MODEL;
			this.progressListener = new AtomicProgressListener( new AtomicInteger(0) );
		}

		public Builder chatMotor(ChatMotor chatMotor) {
			this.chatMotor = chatMotor;
			return this;
		}

		public Builder motorAiOptions(MotorAiOptions aiOptions) {
			this.aiOptions = aiOptions;
			return this;
		}

		public Builder aiModel(String aiModel) {
			this.aiModel = aiModel;
			return this;
		}
		public Builder systemMessage(MotorSystemMessage systemMessage) {
			this.systemMessage = systemMessage;
			return this;
		}
		public Builder filePath(String filePath) {
			this.filePath = filePath;
			return this;
		}
		public Builder inputChunkSize(ChunkSize size) {
			// size must not be null; only its byte count is kept.
			this.inputChunkSizeBytes = size.toBytes();
			return this;
		}

		public Builder progressListener(ProgressListener progressListener) {
			this.progressListener = progressListener;
			return this;
		}

		/**
		 * Only chatMotor, systemMessage and filePath are checked for null; aiOptions, aiModel and
		 * progressListener pass through unchecked.
		 */
		public MotorLargeRequestText build() {
			if (chatMotor == null)
				throw new IllegalArgumentException("ChatMotor is required and must be provided.");

			if (systemMessage == null)
				throw new IllegalArgumentException("systemMessage is required and must be provided.");

			if (filePath == null)
				throw new IllegalArgumentException("filePath is required and must be provided.");
			
			File file = new File(filePath);
	        if (!file.exists()) 
	            throw new IllegalArgumentException("File does not exist: " + filePath);
	        if (!TextFormatUtil.isTxt(filePath)) 
	            throw new IllegalArgumentException("Only text format is supported in this edition: " + filePath);

			// Resolved in the builder, so a reused builder keeps it. With the 10 KB default limit,
			// an unset size becomes 10,240 bytes, and 20 KB (20,480 bytes) is rejected below.
			if (inputChunkSizeBytes<=0) inputChunkSizeBytes=chatMotor.maxChunkInputSize().toBytes();
			
			if (inputChunkSizeBytes > chatMotor.maxChunkInputSize().toBytes())
				throw new IllegalArgumentException("inputChunkSize must be less than or equal to "+chatMotor.maxChunkInputSize()+".");

			return new MotorLargeRequestText(this);
		}
	}
	
	
	/**
	 * Each call builds a new holder and executor but reuses the same listener, so repeated calls
	 * reprocess the file and report to that one listener.
	 */
	public MotorLargeResponse execute() {
		MotorLargeRequestParamsHolder holder=new MotorLargeRequestParamsHolder();
		holder.setAiModel(aiModel);
		holder.setChatMotor(chatMotor);
		holder.setAiOptions(aiOptions);
		holder.setSystemMessage(systemMessage);
		holder.setFilePath(filePath);
		holder.setInputChunkSizeBytes(inputChunkSizeBytes);
		holder.setProgressListener(progressListener);
		return new MotorLargeRequestTextExecutor(holder).execute();
	}
	
	protected void debug(String msg) {
		// Prefixes each message with the current date and time and the simple class name.
		if (DEBUG) System.out.println((new Date())+" "+this.getClass().getSimpleName()+" "+msg);
	}
	

}
