/*
 * Holds the shared settings for calls to the OpenAI API through SimpleOpenAI: API keys, an
 * optional HTTP client, organization and project ids, retry count and interval, charset, timeout,
 * thread count and input size limits. A Builder starts from defaults and environment variables and
 * lets callers override them. It then checks the API key, the home directory and its license file
 * before it creates the motor. After that, every setting stays fixed except the failover flag;
 * package code raises it with sayUsefailoverApiKey, and later getSimpleOpenAi calls then use the
 * failover key.
 */
package com.galvevo.api;

import com.galvevo.core.executor.LicenseVerifier;
import com.galvevo.core.parms.ParmsUtil;
import com.galvevo.gpt.api.HttpClientUtils;
import com.galvevo.gpt.api.extractors.errors.FilterSlf4jWarningsStream;

import io.github.sashirestela.openai.SimpleOpenAI;

import java.io.File;
import java.net.http.HttpClient;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.time.Duration;

public class ChatMotor {
	public static final int DEFAULT_MAX_RETRIES = 2;
	public static final Duration DEFAULT_INTERVAL_RETRY = Duration.ofMillis(2000);

    /**
     * 440 KB is 450,560 bytes and 10 KB is 10,240 bytes; the second is the default and upper bound
     * for chunk sizes in the large-request builders.
     */
    public static final ChunkSize DEFAULT_MAX_INPUT_SIZE = ChunkSize.ofKilobytes(440);
    public static final ChunkSize DEFAULT_MAX_CHUNK_INPUT_SIZE = ChunkSize.ofKilobytes(10);

	/**
	 * Static and written by verifyLicense during build, so all motors in the JVM share whichever
	 * value was set last.
	 */
	static int LICENSE_INFO;

	private final String chatMotorHome;
	private final String apiKey;
	private final String failoverApiKey;
	private final HttpClient httpClient;
	private final String organizationId;
	private final String projectId;
	private final int maxRetries;
	private final Duration retryInterval;
	private final Charset charset;
	private final int nThreads;
	private final SimpleOpenAI simpleOpenAi;
	private final Duration timeout;
	private final ChunkSize maxInputSize;
	private final ChunkSize maxChunkInputSize;

	/**
	 * Starts false and only sayUsefailoverApiKey sets it, to true; nothing resets it, and
	 * toBuilder does not carry it over.
	 */
	private boolean usefailoverApiKey;
	
	private ChatMotor(Builder builder, SimpleOpenAI simpleOpenAi) {
		this.chatMotorHome = builder.chatMotorHome;
		this.apiKey = builder.apiKey;
		this.failoverApiKey = builder.failoverApiKey;
		this.httpClient = builder.httpClient;
		this.organizationId = builder.organizationId;
		this.projectId = builder.projectId;
		this.simpleOpenAi = simpleOpenAi;
		this.maxRetries = builder.maxRetries;
		this.retryInterval = builder.retryInterval;
		this.charset = builder.charset;
		this.timeout = builder.timeout;
		this.nThreads = builder.nThreads;
		this.maxInputSize = builder.maxInputSize;
		this.maxChunkInputSize = builder.maxChunkInputSize;
	}

    public static Builder builder() {
    	// Each call replaces the JVM-wide System.err with a FilterSlf4jWarningsStream around
    	// whatever System.err is at that moment, so repeated calls wrap it again each time.
    	System.setErr(new FilterSlf4jWarningsStream(System.err));
        return new Builder();
    }

	public String chatMotorHome() {
		return chatMotorHome;
	}
	
	String apiKey() {
		return apiKey;
	}
	
	String failoverApiKey() {
		return failoverApiKey;
	}

	/**
	 * Affects only clients built afterwards by getSimpleOpenAi, not the simpleOpenAi created in
	 * build().
	 */
	void sayUsefailoverApiKey() {
		this.usefailoverApiKey=true;
	}

	public boolean failoverApiKeyIsUsed() {
		return usefailoverApiKey;
	}
	
	public HttpClient httpClient() {
		return httpClient;
	}

	public String organizationId() {
		return organizationId;
	}

	public String projectId() {
		return projectId;
	}

	public int maxRetries() {
		return maxRetries;
	}

	public Duration retryInterval() {
		return retryInterval;
	}

	public Charset charset() {
		return charset;
	}

	public Duration timeout() {
		return timeout;
	}

	/**
	 * Builds a new SimpleOpenAI on every call, with the key chosen by the failover flag. It adds
	 * the organization id, the project id and the result of HttpClientUtils.clone only when each
	 * one is set.
	 */
	SimpleOpenAI getSimpleOpenAi() {
		if (this.usefailoverApiKey) {
			//@formatter:off
			SimpleOpenAI.SimpleOpenAIBuilder builder = SimpleOpenAI.builder();
			// The failover key is set only when present, while the primary branch below sets
			// apiKey unconditionally because build() required it to be non-null.
			if (this.failoverApiKey!=null) builder.apiKey(this.failoverApiKey);
			if (this.organizationId!=null) builder.organizationId(this.organizationId);
			if (this.projectId!=null) builder.projectId(this.projectId);
			if (this.httpClient!=null) builder.httpClient(HttpClientUtils.clone(this.httpClient));
			return builder.build();
			//@formatter:on
		} else {
			//@formatter:off
			SimpleOpenAI.SimpleOpenAIBuilder builder = SimpleOpenAI.builder();
			builder.apiKey(this.apiKey);
			if (this.organizationId!=null) builder.organizationId(this.organizationId);
			if (this.projectId!=null) builder.projectId(this.projectId);
			if (this.httpClient!=null) builder.httpClient(HttpClientUtils.clone(this.httpClient));
			return builder.build();
			//@formatter:on			
		}
	}

	public int nThreads() {
		return nThreads;
	}

	public ChunkSize maxInputSize() {
		return maxInputSize;
	}

	public ChunkSize maxChunkInputSize() {
		return maxChunkInputSize;
	}

	public Builder toBuilder() {
		return new Builder(this);
	}

	/**
	 * Values come first from the field initializers, then from the three environment variables
	 * read by the no-arg constructor, then from any setter called afterwards. Setters do no
	 * checking; the only checks run in build().
	 */
	public static class Builder {
		private String chatMotorHome = null;				// CHATMOTOR_HOME
		private String apiKey = null;						// MOTOR_API_KEY
		private String failoverApiKey = null;				// MOTOR_API_FAILOVER_KEY
		private HttpClient httpClient = null;
		private String organizationId = null;
		private String projectId = null;
		private int maxRetries = DEFAULT_MAX_RETRIES;
		private Duration retryInterval = DEFAULT_INTERVAL_RETRY;
		private Charset charset = StandardCharsets.UTF_8;
		/**
		 * Resolved in build(), where it overrides charset(Charset) whichever of the two was called
		 * last.
		 */
		private String charsetAsName;
		private Duration timeout = Duration.ZERO;
		private int nThreads = 25;
		private ChunkSize maxInputSize = DEFAULT_MAX_INPUT_SIZE;
		private ChunkSize maxChunkInputSize =DEFAULT_MAX_CHUNK_INPUT_SIZE; 

		public Builder() {
			this.chatMotorHome = System.getenv("CHATMOTOR_HOME");
			this.apiKey = System.getenv("MOTOR_API_KEY");
			this.failoverApiKey = System.getenv("MOTOR_API_FAILOVER_KEY");
		}
		
		public Builder chatMotorHome(String chatMotorHome) {
			this.chatMotorHome = chatMotorHome;
			return this;
		}
		
		public Builder apiKey(String apiKey) {
			this.apiKey = apiKey;
			return this;
		}
		
		public Builder failoverApiKey(String failoverApiKey) {
			this.failoverApiKey = failoverApiKey;
			return this;
		}

		public Builder httpClient(HttpClient httpClient) {
			this.httpClient = httpClient;
			return this;
		}

		public Builder organizationId(String organizationId) {
			this.organizationId = organizationId;
			return this;
		}

		public Builder projectId(String projectId) {
			this.projectId = projectId;
			return this;
		}

		public Builder maxRetries(int maxRetries) {
			this.maxRetries = maxRetries;
			return this;
		}
		
		public Builder retryInterval(Duration retryInterval) {
			this.retryInterval = retryInterval;
			return this;
		}

		public Builder charset(Charset charset) {
			this.charset = charset;
			return this;
		}

		public Builder charset(String charsetAsName) {
			this.charsetAsName = charsetAsName;
			return this;
		}
		
		public Builder timeout(Duration timeout) {
			this.timeout = timeout;
			return this;
		}
		
		public Builder nThreads(int nThreads) {
			this.nThreads = nThreads;
			return this;
		}
		
		public Builder maxInputSize(ChunkSize maxInputSize) {
			this.maxInputSize = maxInputSize;
			return this;
		}

		public Builder maxChunkInputSize(ChunkSize maxChunkInputSize) {
			this.maxChunkInputSize = maxChunkInputSize;
			return this;
		}


		/**
		 * Copies a built motor's fields without reading the environment; charsetAsName stays null
		 * because charset already holds the resolved Charset.
		 */
		public Builder(ChatMotor motor) {
			this.chatMotorHome = motor.chatMotorHome;
			this.apiKey = motor.apiKey;
			this.failoverApiKey = motor.failoverApiKey;
			this.httpClient = motor.httpClient;
			this.organizationId = motor.organizationId;
			this.projectId = motor.projectId;
			this.maxRetries = motor.maxRetries;
			this.retryInterval = motor.retryInterval;
			this.charset = motor.charset;
			this.timeout = motor.timeout;
			this.nThreads = motor.nThreads;
			this.maxInputSize = motor.maxInputSize;
			this.maxChunkInputSize = motor.maxChunkInputSize;
		}
		
		/**
		 * The checks run in this order: API key, home directory, license file existence, charset
		 * name. The client is built only after the license verifies, so a failed check creates no
		 * SimpleOpenAI. An empty but non-null API key passes the first check.
		 */
		public ChatMotor build() {
			if (apiKey == null)
				throw new IllegalArgumentException("API key is required and must be provided.");
			if (chatMotorHome==null || chatMotorHome.isEmpty()) {
				throw new IllegalArgumentException("CHATMOTOR_HOME is not set. Please set CHATMOTOR_HOME environment variable or use the ChatMotor.chatMotorHome() method.");
            }
			// Only existence is checked here; verifyLicense reads the file later.
			File licenseFile = ParmsUtil.getLicenseKeyFile(chatMotorHome);
			if (!licenseFile.exists()) {
			    throw new IllegalArgumentException("License file does not exist: " + licenseFile);
			}
			if (charsetAsName!=null) {
				// An unsupported name becomes an IllegalArgumentException that carries the name
				// and the original exception as its cause.
				try { charset= Charset.forName(charsetAsName); } catch (UnsupportedCharsetException ex) {
					throw new IllegalArgumentException("Unsupported charset: " + charsetAsName,ex);
				}
			}
			SimpleOpenAI.SimpleOpenAIBuilder builder = SimpleOpenAI.builder();
			if (apiKey != null)
				builder.apiKey(apiKey);
			if (organizationId != null)
				builder.organizationId(organizationId);
			if (projectId != null)
				builder.projectId(projectId);
			if (httpClient != null)
				builder.httpClient(httpClient);
			verifyLicense(chatMotorHome);
			SimpleOpenAI simpleOpenAi=builder.build();
			return new ChatMotor(this,simpleOpenAi);
		}
		
		
		private static void verifyLicense(String chatMotorHome) throws IllegalArgumentException {
			LicenseVerifier licenseVerifier = new LicenseVerifier();
			int licenseResult=licenseVerifier.verifyLicense(chatMotorHome);
			// Any result other than 1 ends the build with the verifier's message; with 1,
			// LICENSE_INFO becomes 9 when the_prop_license_2 is present and 8 otherwise.
			if (licenseResult!=1)
				throw new IllegalArgumentException("Invalid license file. Reason: " + licenseVerifier.getErrorMsg());
			if (licenseResult==0) {
				LICENSE_INFO= licenseVerifier.getProperty("the_prop_license_1")==null?5:6;
			} else {
				LICENSE_INFO= licenseVerifier.getProperty("the_prop_license_2")==null?8:9;
			}
		}
		
	}

	@Override
	public String toString() {
		// The API keys are secrets: only whether each one is set is shown.
		return "ChatMotor [apiKey=" + (apiKey == null ? null : "****") + ", failoverApiKey="
				+ (failoverApiKey == null ? null : "****") + ", httpClient=" + httpClient
				+ ", organizationId=" + organizationId + ", projectId=" + projectId + ", maxRetries=" + maxRetries
				+ ", retryInterval=" + retryInterval + ", charset=" + charset + ", nThreads=" + nThreads
				+ ", simpleOpenAi=" + simpleOpenAi + ", timeout=" + timeout + ", maxInputSize=" + maxInputSize
				+ ", maxChunkInputSize=" + maxChunkInputSize + ", usefailoverApiKey=" + usefailoverApiKey + "]";
	}


	
}
