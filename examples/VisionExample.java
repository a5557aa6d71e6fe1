import com.galvevo.api.ChatMotor;
import com.galvevo.api.MotorResponse;
import com.galvevo.api.vision.MotorContentPartImage;
import com.galvevo.api.vision.MotorContentPartText;
import com.galvevo.api.vision.MotorVisionRequest;
import com.galvevo.api.vision.VisionImageUtil;

import java.io.File;
import java.net.ProxySelector;
import java.net.http.HttpClient;

/**
 * Asks what is in a picture. MOTOR_API_KEY and CHATMOTOR_HOME come from the environment, and the
 * proxy, if any, from the https.proxyHost and https.proxyPort system properties.
 */
public class VisionExample {
    public static void main(String[] args) throws Exception {
        // ProxySelector.getDefault() applies the https.proxyHost and https.proxyPort properties.
        // An HttpClient built without a proxy would ignore them.
        ChatMotor chatMotor = new ChatMotor.Builder()
                .httpClient(HttpClient.newBuilder().proxy(ProxySelector.getDefault()).build())
                .build();
        MotorResponse response = MotorVisionRequest.builder()
                .chatMotor(chatMotor)
                .aiModel("gpt-4o")
                .contentPartText(new MotorContentPartText("What is in this picture?"))
                .contentPartImage(new MotorContentPartImage(VisionImageUtil.loadImageAsBase64(new File(args[0]))))
                .build()
                .execute();
        // A failed request does not throw here, so the throwable comes from the response.
        System.out.println(response.isResponseOk() ? response.getResponse() : response.getThrowable());
    }
}
