/*
 * Translates one file into a target language and returns the result as a large response. Files
 * that isText accepts go straight to a chunked text request. Any other file is read as HTML and
 * split into a header and a body. The body is cut into chunks that a fixed thread pool translates
 * in parallel; responses, usages and output files are collected in synchronized lists. The merged
 * file gets the header, then the translated chunks, then a footer. The static initializer must
 * fill the strings table before debug, separator or any member that reads the table is used.
 */
package com.galvevo.core.executor.translation;

import com.galvevo.api.ChatMotor;
import com.galvevo.api.ChunkSize;
import com.galvevo.api.MotorAiOptions;
import com.galvevo.api.MotorCompletionUsage;
import com.galvevo.api.MotorLargeRequestText;
import com.galvevo.api.MotorLargeResponse;
import com.galvevo.api.MotorResponse;
import com.galvevo.api.MotorSystemMessage;
import com.galvevo.api.MotorUserMessage;
import com.galvevo.api._WrapperMotorLargeResponse;
import com.galvevo.api.listener.progress.ProgressListener;
import com.galvevo.core.parms.ParmsUtil;
import com.galvevo.core.transcription.FileSplitterUtil;
import com.galvevo.core.transcription.ChunkMerger;
import com.galvevo.gpt.api.HtmlChunker;
import com.galvevo.gpt.api.HtmlCutter;
import com.galvevo.gpt.api.prompts.PromptLibrary;
import com.galvevo.gpt.api.tokens.TokenAggregator;
import com.galvevo.util.FrameworkDebug;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

/**
 * Translates a large text or HTML file. Text files are handed to a large text request;
 * HTML files are split into chunks that are translated in parallel and merged again.
 */
public class MotorLargeTranslationRequestExecutor {
   /**
    * Set once from FrameworkDebug in the static initializer; it gates both logDebug and
    * dumpDebugLog.
    */
   public static boolean debug;
   /**
    * Read from the system property named by strings[15]; it only joins lines of debug output.
    */
   public static String separator;
   private final ChatMotor     chatMotor;
   private final String model;
   private final MotorAiOptions aiOptions;
   private final File sourceFile;
   private final String        targetLanguage;
   /**
    * Byte budget per chunk, used for the ChunkSize of the text path and for HtmlChunker on the
    * HTML path.
    */
   private       int           chunkBytes;
   private       ProgressListener    progressListener;

   /**
    * Constant texts looked up by index throughout the class; they are assigned before debug and
    * separator because the separator lookup reads this table.
    */
   private static final String[] strings;

   static {
      // The second unpack call continues at the index returned by the first, so both inputs share
      // the 22 slots.
      String[] decoded = new String[22];
      int count = unpack( "", decoded, 0 );
      unpack( "", decoded, count );
      strings = decoded;
      debug = FrameworkDebug.isSet(MotorLargeTranslationRequestExecutor.class);
      separator = System.getProperty(strings[15]);
   }


   /**
    * Copies every setting out of the holder; a null holder fails at once with a
    * NullPointerException.
    */
   public MotorLargeTranslationRequestExecutor(MotorLargeTranslationHolder holder) {
      Objects.requireNonNull(holder, strings[18]);

      this.chatMotor    = holder.getChatMotor();
      this.model = holder.getAiModel();
      this.aiOptions    = holder.getAiOptions();
      this.sourceFile   = holder.getFile();
      this.targetLanguage = holder.getLanguageCode();
      this.chunkBytes = holder.getInputChunkSizeBytes();
      this.progressListener = holder.getProgressListener();
   }

   /**
    * Never throws: any Throwable from either path is caught and reported through a failed
    * response.
    */
   public MotorLargeResponse execute() {
      _WrapperMotorLargeResponse motorLargeResponse = new _WrapperMotorLargeResponse();
      ExecutorService service = null;
      try {
         if ( isText( sourceFile ) ) {
            String prompt = new PromptLibrary().getTranslateForTextPrompt( targetLanguage );
            MotorSystemMessage message = new MotorSystemMessage( prompt );
            logDebug( strings[5] + separator + prompt );
            ChunkSize inputChunkSize = ChunkSize.ofBytes( chunkBytes );
            logDebug( strings[11] + inputChunkSize);

            // The text path returns here, so no pool is created and the finally block sees a null
            // service.
            return MotorLargeRequestText.builder()
                                        .chatMotor(chatMotor)
                                        .motorAiOptions(aiOptions)
                                        .systemMessage( message )
                                        .progressListener( progressListener )
                                        .inputChunkSize(inputChunkSize)
                                        .filePath(sourceFile.toString())
                                        .build()
                                        .execute();
         }
         // Read the xml-html we want to translate  from the source file
         String originalHtml = FileUtils.readFileToString( sourceFile, chatMotor.charset() );

         // Split the source into its header part and its body part; only the body is translated.
         String headerHtmlPart = HtmlCutter.cutBeforeMarker(originalHtml);
         // Only the body is sent for translation; the header is copied verbatim into the output.
         String bodyHtmlPart = HtmlCutter.bodyHtml(originalHtml);
         String prompt = new PromptLibrary().getRewritePrompt(targetLanguage);
         MotorSystemMessage message = new MotorSystemMessage(prompt);
         logDebug(strings[13] + separator + prompt);

         List<String> chunks = HtmlChunker.splitHtml( bodyHtmlPart, chunkBytes );
         dumpDebugLog(headerHtmlPart, chunks, strings[10]);
         // Worker threads add to this list concurrently, hence the synchronized wrapper.
         List<MotorCompletionUsage> motorCompletionUsages = Collections.synchronizedList(new ArrayList<>());

         File tmp = FileSplitterUtil.getUniqueUserHomeTempDir();
         String chunksBaseFileName = sourceFile.getName();
         // The header is appended to this file first, then the merged chunks, then the footer;
         // APPEND works because createTempFile has already created the file.
         File mergedOutputHtmlFile = File.createTempFile(strings[14] + chunksBaseFileName + "", strings[7], tmp);
         logDebug(strings[2] + tmp);
         logDebug(strings[3] + mergedOutputHtmlFile);
         // first we'll need to write out the header..
         Files.write(mergedOutputHtmlFile.toPath(), Collections.singleton(headerHtmlPart), StandardOpenOption.APPEND);
         // The chunk count is reported before any task starts, so progress has a known total.
         progressListener.setTotalChunks( sourceFile, chunks.size() );

         final int         maxWorkers = chatMotor.nThreads();
         // Pool size comes from chatMotor.nThreads(); chunks beyond that count wait in the pool's
         // queue.
         service = Executors.newFixedThreadPool( maxWorkers );
         List<MotorResponse> responses     = Collections.synchronizedList(new ArrayList<>());
         // Tasks write their translated output into this separate directory, and the merge later
         // reads from it.
         File              outputTmp  = FileSplitterUtil.getUniqueUserHomeTempDir();
         logDebug( strings[20] + outputTmp );
         List<File>        translatedFiles = Collections.synchronizedList(new ArrayList<>());
         int               currentChunk = 0;
         for ( String chunk : chunks ) {
            // A fresh list per chunk, with the system prompt first and the chunk as the user
            // message, so no two tasks share a message list.
            List messages = new ArrayList<>();
            messages.add( message );
            messages.add( new MotorUserMessage( chunk ) );

            // Pre-increment makes the counter 1-based: the first chunk is formatted with 1.
            String currentChunkStr = String.format( strings[21], ++currentChunk );

            File chunkHtmlFile = File.createTempFile( strings[6] + chunksBaseFileName + "" + currentChunkStr + "", strings[4], tmp );
            FileUtils.writeStringToFile( chunkHtmlFile, chunk, chatMotor.charset() );

            ChunkTranslationRequest chunkTranslationRequest = new ChunkTranslationRequest();
            chunkTranslationRequest.setModel(model);
            chunkTranslationRequest.setOptions( aiOptions );
            chunkTranslationRequest.setChatMotor( chatMotor );
            chunkTranslationRequest.setFile( chunkHtmlFile );
            chunkTranslationRequest.setMessages( messages );
            chunkTranslationRequest.setProgressListener( progressListener );
            chunkTranslationRequest.setUsages( motorCompletionUsages );

            service.execute(new FileTranslationTask(
               chunkTranslationRequest
               , responses
               , outputTmp
               , translatedFiles
            ));
            logDebug(strings[17]);
         }

         service.shutdown();
         try {
            // Long.MAX_VALUE nanoseconds is roughly 292 years, so this waits until every task has
            // finished. An interrupt restores the flag and rethrows, and the outer catch turns
            // that into a failed response.
            service.awaitTermination( Long.MAX_VALUE, TimeUnit.NANOSECONDS );
         } catch ( InterruptedException e ) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            throw e;
         }

         // The first failed chunk ends the run before merging, and its throwable becomes the
         // overall error.
         for ( MotorResponse r : responses ) {
            if ( ! r.isResponseOk() ) {
               service.shutdown();
               Throwable throwable = r.getThrowable();
               motorLargeResponse.setResponseOk(false);
               motorLargeResponse.setThrowable( throwable );
               return motorLargeResponse.getMotorLargeResponse();
            }
         }

         // Merge the translated chunks into the output file
         ChunkMerger.mergeFiles( outputTmp
            , null
            , mergedOutputHtmlFile
            , true
         );
         // Files.write with an Iterable writes each element followed by the platform line
         // separator, so the footer ends the file with a newline.
         Files.write(mergedOutputHtmlFile.toPath(), Collections.singleton(strings[9]), StandardOpenOption.APPEND );
         // Combines the usages recorded by all chunk tasks into one total.
         MotorCompletionUsage usage = TokenAggregator.computeUniqueMotorCompletionUsage(motorCompletionUsages);

         for ( MotorResponse r : responses ) {
            if (!r.isResponseOk()) {
               motorLargeResponse.setResponseOk(false);
               motorLargeResponse.setThrowable( r.getThrowable() );
               return motorLargeResponse.getMotorLargeResponse();
            }
         }
         // Success is only reached after every chunk response was ok and the merge completed.
         motorLargeResponse.setResponseOk(true);
         motorLargeResponse.setResponseFile(mergedOutputHtmlFile);
         motorLargeResponse.setMotorCompletionUsage(usage);
      } catch ( Throwable t ) {
         motorLargeResponse.setResponseOk(false);
         motorLargeResponse.setThrowable( t );
      } finally {
         // Runs on every exit, including the early returns and the exception path.
         if ( service != null ) {
            service.shutdown();
         }
      }

      return motorLargeResponse.getMotorLargeResponse();
   }


   /**
    * Writes, only in debug mode, the header and each chunk followed by a marker with its 1-based
    * number and a size taken from chunk.length(), the character count. The file goes into the
    * parms directory in UTF-8 and replaces any earlier dump.
    */
   private void dumpDebugLog( String headerHtmlPart, List<String> chunks, String footerHtmlPart ) throws IOException {
      if ( !debug ) {
         return;
      }
      int    i = 0;

      String allChunks = headerHtmlPart + separator;
      for ( String chunk : chunks ) {
         allChunks += chunk + separator + strings[1] + ++i + strings[19] + ChunkSize.ofBytes( chunk.length() ) + strings[16] + separator;
      }
      String generatedFileName = ParmsUtil.getParmsDirectory() + File.separator + strings[0];
      FileUtils.write( new File( generatedFileName ), allChunks + separator + footerHtmlPart, StandardCharsets.UTF_8 );
   }

   public static boolean isText( File file ) {
      // Lowercasing makes the suffix test case-insensitive, so "A.TXT"-style names match the same
      // as lowercase ones.
      String name = file.getName().toLowerCase();
      return name.endsWith( strings[8] ) || name.endsWith( strings[12] );
   }

   protected void logDebug( String debugMessage ) {
      if ( debug ) {
         // getClass() gives the runtime class, so a subclass logs under its own simple name.
         System.out.println( new Date() + " " + getClass().getSimpleName() + " " + debugMessage );
      }
   }

   /**
    * Splits a packed string into length-prefixed segments (the first segment has a fixed length),
    * decodes each segment and stores it in the target array starting at the given index.
    * Returns the next free index.
    */
   private static int unpack( String packed, String[] target, int index ) {
      // The first segment always has the fixed length 27; each later segment's length is stored in
      // the character just before it.
      int segmentLength = '\u001b';
      int position = 0;
      while ( true ) {
         target[index++] = deobf( packed.substring( position, position + segmentLength ).toCharArray() );
         position += segmentLength;
         if ( position >= packed.length() ) {
            return index;
         }
         // Reads the length character and steps past it, so the next substring starts at the
         // segment's first character.
         segmentLength = packed.charAt( position++ );
      }
   }

   /**
    * Applies a repeating 7-entry XOR mask, chosen by i % 7, to a copy of the input. For example,
    * index 8 uses the mask for 1, which is 66. Applying the mask twice restores the input, and the
    * caller's array is left unchanged.
    */
   static String deobf(char[] enc) {
      char[] chars = enc.clone();
      final int key = 7;
      for (int i = 0; i < chars.length; i++) {
         int m;
         switch (i % key) {
            case 0:
               m = 23;
               break;
            case 1:
               m = 66;
               break;
            case 2:
               m = 1;
               break;
            case 3:
               m = 111;
               break;
            case 4:
               m = 82;
               break;
            case 5:
               m = 124;
               break;
            default:
               m = 102;
               break;
         }
         chars[i] ^= m;
      }
      // Interning returns the canonical String instance for equal contents.
      return new String(chars).intern();
   }
}
