/*
 * Backs a bug-report window: initialize stores a system message and exception log and arms the
 * send button. A click runs doReport on a background thread, where an Email is composed with the
 * OS user name, the local host identity, the public IP and both texts. While the task runs, the
 * button is disabled and the spinner is shown. On success the window hides itself; on failure the
 * spinner goes away and the button is enabled again for a retry.
 */
package com.lansarix;

import com.lansarix.mailer.Email;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXSpinner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.mail.Message;

public class ReportMailerController {
    
    
    @FXML private Label formStatusLbl;
    @FXML private JFXSpinner statusSpinner;
    @FXML private JFXButton sendBtn;
    /**
     * Kept in a field so the click handler reads the log text given to initialize, not a value
     * captured elsewhere.
     */
    private String _exptLogs = null;
    
    public void initialize(LoginManager lmngr, String sysMsg, String exptLogs) { 
        
        _exptLogs = exptLogs;
        
        this.sendBtn.setDisable(false);
        this.sendBtn.setOnAction(e -> {
            // Disabling the button for the whole task stops repeated clicks from starting several
            // reports at once.
            this.sendBtn.setDisable(true);
            this.statusSpinner.setVisible(true);
            Task<Void> loadTask = doReport("Bug Report", sysMsg, this._exptLogs);
                // Both handlers are attached before the thread starts, so neither completion event
                // can be missed; JavaFX runs them on the FX thread.
                loadTask.setOnSucceeded(t -> {
                    statusSpinner.setVisible(false);
                    sendBtn.getScene().getWindow().hide();
                });
                loadTask.setOnFailed(t -> {
                    statusSpinner.setVisible(false);
                    sendBtn.setDisable(false);
                });
                // A plain background thread keeps the host and network lookups off the UI thread.
                new Thread(loadTask).start();
        });
    }
    
    private Task<Void> doReport(String subjt, String msg, String exception) { 
        
        return new Task<Void>() { 
            
            @Override
            protected Void call() throws UnknownHostException, IOException, InterruptedException, Exception { 
                // The task returns null; it fails only if composing the message throws, for
                // example through getMachineIP's UnknownHostException.
                Email email = new Email();
                email.setFromAddress("PMS Client", "pms-client@mail.example");
                email.addRecipient("PMS Developer", "pms-developer@mail.example", Message.RecipientType.TO);
                // When the external lookup fails, getExternalIP returns null, so the text reads
                // "... - null" in that spot instead of failing the task.
                email.setText("MachineInfo : " + System.getProperty("user.name") + "/" + getMachineIP() + " - " + getExternalIP() + "\n" + "System Message: " + msg + "\n" + "Exception: " + exception);
                email.setSubject(subjt);
                
                return null;
            }
        };
    }    
    
    /**
     * GET LOCAL IP
     */
    private static String getMachineIP() throws UnknownHostException {

        String returnValue = null;
        InetAddress ip = InetAddress.getLocalHost();
        // String.valueOf on an InetAddress gives the "hostname/address" form, so both the name and
        // the address end up in the report.
        returnValue = String.valueOf(ip);

        return returnValue;
    }

    /**
     * GET EXTERNAL IP
     */
    private static String getExternalIP() {
        String returnValue = null;
        try { 
            // The public address is taken to be the first line of the service's plain-text reply.
            URL extIP = new URL("http://checkip.amazonaws.com");
            BufferedReader in = new BufferedReader(new InputStreamReader(extIP.openStream()));

            returnValue = in.readLine();
        } 
        catch (MalformedURLException e) {}
        catch (IOException ex) {
            // An IOException is logged as a "No Internet Connection." error and the method returns
            // null; a MalformedURLException returns null without logging.
            try { 
                throw new Exception("No Internet Connection.");
            }
            catch (Exception ex1) {
                Logger.getLogger(ReportMailerController.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }
        return returnValue;
    }

    private static String getString(String pss) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException { 
        String returnValue = null;

        String key = "CHANGE_ME_KEY_16"; // 128 bit key
        // Create key and cipher
        Key aesKey = new SecretKeySpec(key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        // encrypt the text
        cipher.init(Cipher.ENCRYPT_MODE, aesKey);
        byte[] encrypted = cipher.doFinal(pss.getBytes());
        // decrypt the text
        cipher.init(Cipher.DECRYPT_MODE, aesKey);
        String decrypted = new String(cipher.doFinal(encrypted));
        
        returnValue = decrypted;
        
        return returnValue;
    }      
}
