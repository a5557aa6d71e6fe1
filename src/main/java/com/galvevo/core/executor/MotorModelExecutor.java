package com.galvevo.core.executor;

import com.galvevo.api.ChatMotor;
import com.galvevo.api._WrapperChatMotor;
import com.galvevo.api.models.MotorModelResponse;
import com.galvevo.api.models._WrapperModels;
import com.galvevo.api.models._WrapperMotorModelResponse;
import com.galvevo.api.util.exception.MotorExecutionException;
import com.galvevo.api.util.exception.MotorTimeoutException;
import com.galvevo.core.parms.ParmsUtil;
import com.galvevo.util.FrameworkDebug;

import io.github.sashirestela.openai.SimpleOpenAI;
import io.github.sashirestela.openai.common.DeletedObject;
import io.github.sashirestela.openai.domain.model.Model;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class MotorModelExecutor {
    
    //=====================================================================
    private static final boolean debugEnabled;
    
    //---------------------------------------------------------------------
    private ChatMotor motor = null;
    private String modelId = null;
    private static final String[] strings;
    
    // the class strings are stored encoded and decoded once at class load
    static {
        final String[] decoded = new String[10];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '#';
        int position = -1;
        boolean secondPart = false;
        while (true) {
            position++;
            final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int key;
                switch (charIndex % 7) {
                    case 0:
                        key = 33;
                        break;
                    case 1:
                        key = 60;
                        break;
                    case 2:
                        key = 61;
                        break;
                    case 3:
                        key = 103;
                        break;
                    case 4:
                        key = 45;
                        break;
                    case 5:
                        key = 114;
                        break;
                    default:
                        key = 23;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ key);
                charIndex++;
            } while (charIndex < chars.length);
            decoded[count++] = new String(chars).intern();
            
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // continue with the second encoded part
            secondPart = true;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u001d';
            position = -1;
        }
        strings = decoded;
        debugEnabled = FrameworkDebug.isSet(MotorModelExecutor.class);
    }
    
    //=====================================================================
    public MotorModelExecutor(final ChatMotor motor) {
        this.motor = Objects.requireNonNull(motor, strings[7]);
    }
    
    //=====================================================================
    public MotorModelExecutor(final ChatMotor motor, final String model) {
        this(motor);
        this.modelId = Objects.requireNonNull(model, strings[3]);
    }
    
    //=====================================================================
    // used when we make a single or multiple blocking calls
    // overall, the timeout defines how much time we wait for all response received
    public MotorModelResponse executeAsBlocking() {
        final Callable<MotorModelResponse> callable = () -> executeWithRetries();
        final ExecutorService executor = Executors.newFixedThreadPool(1);
        final Future<MotorModelResponse> future = executor.submit(callable);
        final long timeout = ParmsUtil.getTimeoutInSeconds(motor.timeout());
        final TimeUnit timeUnit = TimeUnit.SECONDS;
        
        try {
            final MotorModelResponse response = future.get(timeout, timeUnit);
            log(strings[8] + response);
            return response;
            
        } catch (TimeoutException ex) {
            log(strings[4]);

            future.cancel(true);
            throw new MotorTimeoutException(strings[9] + timeout + " " + timeUnit);

        } catch (InterruptedException | ExecutionException ex) {
            log(strings[5]);
            log(ExceptionUtils.getStackTrace(ex));

            throw new MotorExecutionException(ex);
            
        } finally {
            executor.shutdown();
        }
    }
    
    //=====================================================================
    // we have some backoff logic here
    private MotorModelResponse executeWithRetries() {
        final int retries = motor.maxRetries();
        final Duration interval = motor.retryInterval();
        final long intervalMillis = interval.toMillis();

        int counter = 0;
        while (true) {
            log(strings[2] + counter);

            final MotorModelResponse response = fetchModels();

            if (retries == 0) {
                return response;
            }
            if (response.isResponseOk()) {
                return response;
            }

            if (counter < retries) {
                try {
                    // failed, sleep before another attempt
                    Thread.sleep(intervalMillis);

                } catch (InterruptedException ex) {
                    // cancelled: keep the interrupt and make no further attempt
                    Thread.currentThread().interrupt();
                    return response;
                }
                counter++;
                continue;

            } else {
                // failed, we are done retrying
                final Throwable throwable = response.getThrowable();
                if (throwable != null) {
                    // won't have this on ok response
                    log(strings[6] + throwable);
                    // done, exit here
                    return response;
                }
                // failed on the last attempt without a stored exception
                log(strings[0]);
                return response;
            }
        }
    }
    
    //=====================================================================
    public MotorModelResponse delete() {
        // create response object that will be returned to the client
        final _WrapperMotorModelResponse response = new _WrapperMotorModelResponse();
        
        try {
            // We get the wrapper and access the underlying SimpleOpenAI
            SimpleOpenAI simpleOpenAI = _WrapperChatMotor.getSimpleOpenAi(this.motor);
            
            if (modelId == null) {
                throw new IllegalArgumentException(strings[1]);
            }
            CompletableFuture<DeletedObject> future = simpleOpenAI.models().delete(this.modelId);
            future.join();
            
            // NO exception occurred, set ok to true
            response.setResponseOk(true);
            response.setModels(null);
            
            // return the response to the client
            return response.getMotorModelResponse();
            
        } catch (Throwable thrown) {
            // Exception occurred, set ok to false
            response.setResponseOk(false);
            
            // store the exception
            response.setThrowable(thrown);
            
            // we return an empty response, for consistency
            return response.getMotorModelResponse();
        }
    }
    
    //=====================================================================
    private MotorModelResponse fetchModels() {
        // create response object that will be returned to the client
        final _WrapperMotorModelResponse response = new _WrapperMotorModelResponse();
        
        try {
            // We get the wrapper and access the underlying SimpleOpenAI
            SimpleOpenAI simpleOpenAI = _WrapperChatMotor.getSimpleOpenAi(this.motor);
            
            if (this.modelId != null) {
                // we check only the model which name we assigned
                CompletableFuture<Model> future = simpleOpenAI.models().getOne(this.modelId);
                Model openAiModel = future.join();
                
                // convert the model to MotorModel
                List models = new ArrayList<>();
                final _WrapperModels motorModel = new _WrapperModels();
                motorModel.setId(openAiModel.getId());
                motorModel.setCreated(openAiModel.getCreated());
                motorModel.setObject(openAiModel.getObject());
                motorModel.setOwnedBy(openAiModel.getOwnedBy());
                models.add(motorModel.getMotorModel());

                // NO exception occurred, set ok to true, and models are returned
                response.setResponseOk(true);
                response.setModels(models);
                
                // return the response to the client
                return response.getMotorModelResponse();
            }
            
            // we list all the models
            CompletableFuture<List<Model>> future = simpleOpenAI.models().getList();
            List<Model> openAiModels = future.join();
            
            // convert the models list to MotorModel list
            List models = new ArrayList<>();
            openAiModels.forEach(model -> {
                final _WrapperModels motorModel = new _WrapperModels();
                motorModel.setId(model.getId());
                motorModel.setCreated(model.getCreated());
                motorModel.setObject(model.getObject());
                motorModel.setOwnedBy(model.getOwnedBy());
                models.add(motorModel.getMotorModel());
            });
            
            // NO exception occurred, set ok to true, and models are returned
            response.setResponseOk(true);
            response.setModels(models);
            
            // return the response to the client
            return response.getMotorModelResponse();
            
        } catch (Throwable thrown) {
            // Exception occurred, set ok to false
            response.setResponseOk(false);
            
            // store the exception
            response.setThrowable(thrown);
            
            // we return an empty response, for consistency
            return response.getMotorModelResponse();
        }
    }
    
    //=====================================================================
    protected static void log(String message) {
        if (debugEnabled) {
            System.out.println(new Date() + " " + MotorModelExecutor.class.getSimpleName() + " " + message);
        }
    }
}
