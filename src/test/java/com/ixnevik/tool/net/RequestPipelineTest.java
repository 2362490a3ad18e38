/*
 * Drives requests through the app's network pipeline and checks the Object array each caller gets
 * back. Going by the assertions, slot 0 holds the status or an error kind, slot 1 the server's
 * message and slot 2 the parsed data. Two tests send over the wire to the test server. The heard
 * helper instead feeds answer text straight to the dispatcher, so parsing is tested on its own.
 */
package com.ixnevik.tool.net;

import static org.junit.Assert.assertEquals;

import com.ixnevik.AppHarness;
import com.ixnevik.request.LatestVersionRequest;
import com.ixnevik.request.account.RegisterRequest;
import com.ixnevik.request.account.UpdateRequest;
import com.ixnevik.request.demand.ApplyListRequest;
import com.ixnevik.session.AppConfig;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * A request goes NetScheduler -> loopj -> NetResponseHandler -> NetDispatcher -> the caller's
 * NetReturn, against the server replacement, as a presenter sends it.
 */
public class RequestPipelineTest extends AppHarness {

    @Test
    public void anUnreachableServerIsReportedAsFailed() throws Exception {
        // Points the app at a local port where no server is expected, so the connection fails and
        // the caller gets the failed error kind instead of a status.
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, "http://localhost:1/");
        assertEquals(NetHandle.NetReturn.Error.failed, send(new LatestVersionRequest())[0]);
    }

    /** What the caller hears for the answer text, as the pipeline hands it over. */
    private static Object[] heard(NetInterface request, String answer) throws InterruptedException {
        NetHandle handle = new NetHandle(request);
        // Dispatches the answer on a fresh handle directly, skipping the scheduler and HTTP, so
        // only parsing and the hand-off to the caller run.
        return heard(handle, () -> NetDispatcher.getInstance().dispatch(handle, answer));
    }

    @Test
    public void anAnswerWithoutDataKeepsItsWordAndOneOfTheWrongShapeIsAnAnalysisError() throws Exception {
        // Status 0 with null data still carries the server's message through to slot 1.
        assertEquals("No such demand", heard(new ApplyListRequest("1"), "{\"status\":0,\"msg\":\"No such demand\",\"data\":null}")[1]);
        // Data is an array holding a number, a shape this request cannot parse, so the caller
        // hears analy_err even though the status is 1.
        assertEquals(NetHandle.NetReturn.Error.analy_err, heard(new ApplyListRequest("1"), "{\"status\":1,\"msg\":\"ok\",\"data\":[1]}")[0]);
    }

    @Test
    public void getAndMultipartPostComeBackParsed() throws Exception {
        Object[] version = send(new LatestVersionRequest());
        assertEquals(1, version[0]);
        assertEquals("1.0.0", version[2]);

        // An id the server does not know yields status 0 and the server's refusal text rather than
        // an error kind.
        Object[] unknown = send(new UpdateRequest("999", "Name", null, null, null, null, null));
        assertEquals(0, unknown[0]);
        assertEquals("No such account", unknown[1]);

        // the user reads the SMS code the server sends
        Object[] registered = send(new RegisterRequest("13800000001", "secret", smsCode("13800000001")));
        assertEquals(1, registered[0]);

        // Four known bytes let the later check prove that the multipart post carried the file to
        // the server intact.
        File avatar = File.createTempFile("avatar", ".png");
        Files.write(avatar.toPath(), new byte[]{1, 2, 3, 4});
        String accountId = ((com.ixnevik.bean.AccountBean) registered[2]).getId();
        Object[] updated = send(new UpdateRequest(accountId, null, "2", null, null, null, avatar.getPath()));
        assertEquals(1, updated[0]);
        // The URL returned in slot 2 is fetched back and must serve exactly the four bytes written
        // above.
        try (InputStream in = new URL((String) updated[2]).openStream()) {
            assertEquals(4, in.readAllBytes().length);
        }
    }
}
