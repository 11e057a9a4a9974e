/*
 * Runs one request and reply between the TCP client and a local server socket to pin down the
 * cloud framing. Each message is ten ASCII digits giving the UTF-8 byte length of the JSON text,
 * followed by the text itself. The server side reads the client's request by that rule and
 * compares it with the package's own string. It then answers with the same envelope carrying new
 * data and waits for the listener to hand back the parsed package.
 */
package com.belberen.networklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belberen.networklibrary.asynchronous.ClientTCP;
import com.belberen.networklibrary.util.TMDPackage;
import com.belberen.networklibrary.util.TcpClientListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The cloud link (protocols.md section 4): the JSON envelope and its 10-digit length framing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the libraries need no app
public class CloudFrameTest {

    private static TMDPackage request() throws Exception {
        TMDPackage p = new TMDPackage();
        p.setCloudID("1");
        p.setMobAddr("m");
        p.setRandom(12345678);
        p.setCallSeq(7);
        p.setSignCode("c2lnbg==");
        p.setFuncName("ApplyOTC");
        p.setRetCode(0);
        p.setErrMsg("");
        // The non-ASCII character makes the byte length differ from the character length, so the
        // length prefix must count UTF-8 bytes.
        p.setData(new JSONObject().put("LockID", "12345678").put("Memo", "Tür"));
        return p;
    }

    @Test
    public void lengthFramedExchange() throws Exception {
        BlockingQueue<Object> replies = new LinkedBlockingQueue<Object>();
        // Port 0 lets the system choose a free port. The socket has a backlog of 1 and listens on
        // loopback only.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            ClientTCP client = new ClientTCP(new TcpClientListener() {
                public void onMessageResponse(Object msg) { replies.add(msg); }
                public void onServiceStatusConnectChanged(int statusCode) { }
            });
            client.setServer("127.0.0.1", server.getLocalPort());
            assertTrue(client.Open());
            TMDPackage req = request();
            client.sendCmdPackage(req);
            try (Socket peer = server.accept()) {
                DataInputStream in = new DataInputStream(peer.getInputStream());
                byte[] head = new byte[10];
                in.readFully(head);
                // For example, a head of 0000000123 sizes the buffer to 123 bytes, which readFully
                // then fills completely.
                byte[] json = new byte[Integer.parseInt(new String(head, StandardCharsets.US_ASCII))];
                in.readFully(json);
                String text = new String(json, StandardCharsets.UTF_8);
                assertEquals(req.getPackageString(), text);

                JSONObject reply = new JSONObject(text).put("Data", new JSONObject().put("OTCCode", "87654321").put("Memo", "Tür"));
                byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
                OutputStream out = peer.getOutputStream();
                // The prefix uses the byte length. reply.toString().length() would be one short
                // because the ü takes two bytes.
                out.write((String.format("%010d", body.length) + reply).getBytes(StandardCharsets.UTF_8));
                out.flush();
                // The listener receives the parsed package. poll waits up to five seconds and
                // yields null if nothing arrived.
                TMDPackage got = (TMDPackage) replies.poll(5, TimeUnit.SECONDS);
                assertEquals(7, got.getCallSeq());
                assertEquals(12345678, got.getRandom());
                assertEquals("ApplyOTC", got.getFuncName());
                assertEquals(0, got.getRetCode());
                assertEquals("87654321", got.getData().getString("OTCCode"));
            } finally {
                client.Close();
            }
        }
    }
}
