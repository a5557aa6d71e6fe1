package com.galvevo.core.executor.large;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorAiOptions;
import com.galvevo.api.MotorResponse;
import com.galvevo.api.MotorSystemMessage;
import com.galvevo.api.MotorUserMessage;
import com.galvevo.api._WrapperMotorResponse;
import com.galvevo.api.listener.progress.ProgressListener;
import com.galvevo.core.executor.MotorRequestBaseExecutor;
import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

/**
 * Worker responsável por somente uma requisicao de arquivo.
 * Ele recebe seus itens na construcao, executa seu trabalho (involucro da requisicao)
 * e algumas coisas importantes sao entrege pelo construtor, como listas,
 * arquivos e objetos importantes ao construtor.
 */
public class LargeFileRequestTask implements Runnable {

    public static boolean debug;

    MotorLargeRequestParams params = null;

    // Esses sao respostas oriundas do processamento
    // das requisicoes GPTs e deverao ser consultadas
    // posteriormente.
    private List<MotorResponse> responses = new ArrayList<>();

    // Objeto que permite monitoramento do que tem terminado de ser executado e o que nao terminou
    private List<File> writtenFiles;

    // Quando uma requisicao terminar, a resposta dela deve ir para algum lugar e esse lugar eh aqui:
    private File outputDir;

    private static final String[] MESSAGES;

    // Decodifica a tabela de textos usada pela classe.
    static {
        String[] decoded = new String[9];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\u0017';
        int pos = -1;
        boolean secondBlob = false;
        while (true) {
            pos++;
            String chunk = blob.substring(pos, pos + chunkLength);
            decoded[count++] = decode(chunk);
            pos += chunkLength;
            if (pos < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (secondBlob) {
                break;
            }
            secondBlob = true;
            blob = "";
            blobLength = "".length();
            chunkLength = '!';
            pos = -1;
        }
        MESSAGES = decoded;
        debug = FrameworkDebug.isSet(LargeFileRequestTask.class);
    }

    private static String decode(String chunk) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 34;
                    break;
                case 4:
                    key = 123;
                    break;
                case 5:
                    key = 5;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public LargeFileRequestTask(MotorLargeRequestParams params,
                                List<MotorResponse> responses, // Essa lista serve como resultado.
                                File outputDir, // Objeto final que receberá o resultado.
                                List<File> writtenFiles) {// Objeto que permite monitoramento do que tem terminado de ser executado e o que nao terminou
        this.params = Objects.requireNonNull(params, MESSAGES[6]);
        this.responses = Objects.requireNonNull(responses, MESSAGES[2]);
        this.outputDir = Objects.requireNonNull(outputDir, MESSAGES[5]);
        if(! outputDir.exists() || ! outputDir.isDirectory() ){
            throw new  IllegalArgumentException(MESSAGES[7] +  outputDir  );
        }
        this.writtenFiles = Objects.requireNonNull(writtenFiles, MESSAGES[0]);
    }


    /**
     * Executando como "Workers".
     */
    @Override
    public void run() {
        runRequest();
    }

    /**
     * Aqui jaz o que de fato deve ser executado no worker.
     */
    private void runRequest() {

        try {

            log(MESSAGES[4]);
            // A partir de agora temos um controle melhor sobre os parametros:
            File file = params.getFile(); // arquivo a ser enviado
            ChatMotor motor = params.getMotor(); // instacia do GPT
            MotorAiOptions options = params.getOptions(); // as opcoes da AI
            MotorSystemMessage systemMessage = params.getSystemMessage(); // adicionar sempre a mensagem ao "system" é importante
            ProgressListener progressListener = params.getProgressListener(); // acumular progresso se necessário
            List completionUsages = params.getCompletionUsages();
            String aiModel = params.getAiModel();
            String content = FileUtils.readFileToString(file, motor.charset().name());
            List messages = new ArrayList<>(); // A mensagem que irá partir em uma requisicao
            MotorUserMessage userMessage = new MotorUserMessage(content); // Essa mensagem é um contexto enviado a AI
            messages.add(systemMessage);
            messages.add(userMessage);
            log(MESSAGES[3] + systemMessage.getContent() );

            // Iniciando a requisicao
            MotorRequestBaseExecutor executor = new MotorRequestBaseExecutor(motor, options, aiModel, messages);
            MotorResponse response = executor.executeAsBlocking();
            log(MESSAGES[1]);
            if (response.isResponseOk() ) {
                // Se tudo deu certo, incrementar o listener do progresso, guardar o status de uso da requisicao
                // e guardar o resultado no disco:
                progressListener.onChunkProcessed();
                completionUsages.add(response.getMotorCompletionUsage());
                String textResponse = response.getResponse();
                File outputFile = new File(outputDir, file.getName());
                FileUtils.write(outputFile, textResponse , motor.charset().name());
                writtenFiles.add(file);
                // Por fim adicionar na lista de respostas para posterior consulca
                _WrapperMotorResponse wWrapperMotorResponse = new _WrapperMotorResponse();
                wWrapperMotorResponse.setResponseOk(true);
                responses.add(wWrapperMotorResponse.getMotorResponse());
            } else {
                log(MESSAGES[8]);
                _WrapperMotorResponse wWrapperMotorResponse = new _WrapperMotorResponse();
                wWrapperMotorResponse.setResponseOk(false);
                wWrapperMotorResponse.setThrowable(response.getThrowable());
                responses.add(wWrapperMotorResponse.getMotorResponse());
            }
        }catch (Throwable e){
            e.printStackTrace();
            _WrapperMotorResponse wWrapperMotorResponse = new _WrapperMotorResponse();
            wWrapperMotorResponse.setResponseOk(false);
            wWrapperMotorResponse.setThrowable(e);
            responses.add(wWrapperMotorResponse.getMotorResponse());
        }

    }

    /**
     * Usado para logar algo durante a execucao do worker.
     */
    protected void log(String msg){
        if(debug)
        System.out.println(new Date() + " " +  this.getClass().getSimpleName() + " " + msg );
    }

}
