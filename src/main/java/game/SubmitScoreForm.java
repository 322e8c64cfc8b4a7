package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import engine.GameConfig;

/**
 * OK either saves the score locally or submits it online and then saves it; both OK and Cancel
 * return to the main menu.
 */
public final class SubmitScoreForm extends Form
	implements CommandListener
{
	///////////////////////////////////////////////////////////////////////////
	GameMIDlet midlet;
	private boolean submitted;
	private int score;

	private HttpConnection connection;
	private static RecordStore recordStore;
	static String scoreData;

	TextField nameField;
	TextField emailField;

	private Command cancelCommand;
	private Command okCommand;

	///////////////////////////////////////////////////////////////////////////
	public SubmitScoreForm (GameMIDlet midlet)
	{
		super("Submit Your Score");

		// retrieve the reference to the midlet
		this.midlet = midlet;

		// create the commands
		okCommand = new Command("OK", Command.SCREEN, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);

		// create the text fields
		nameField = new TextField("Your name:", "", 15, TextField.ANY);
		emailField = new TextField("Email:", "", 30, TextField.ANY);
		nameField.setString(midlet.playerName);
		emailField.setString(midlet.playerEmail);	  


		// append the commands and the text fields
		addCommand(okCommand);
		addCommand(cancelCommand);
		append(nameField);	
		append(emailField);	

		setCommandListener(this);
	}

	///////////////////////////////////////////////////////////////////////////
	final void setScoreState (boolean submitted, int score)
	{
		// indicate if this is for submission or storing
		this.submitted = submitted;

		// hold on to the score
		this.score = score;
	}

	///////////////////////////////////////////////////////////////////////////
	public final void commandAction (Command command, Displayable displayable)
	{

		// check if this is an ok command
		if (command == okCommand)
		{



			// check if the user has entered the information
			if (nameField.getString().length() == 0 || emailField.getString().length() == 0 )
			{
				// you must enter something
				Alert alert = new Alert("ERROR");
				alert.setString("Name and email can not be null");
				alert.setType(AlertType.ERROR);
				alert.setTimeout(3000);
				midlet.display.setCurrent(alert);	

				// stay on the form so the alert can be read
				return;
			}
			else
			{
				// store the information
				midlet.playerName = nameField.getString();
				midlet.playerEmail = emailField.getString();

				// check if this is for submission or storing
				if ( !submitted)
				{
					// store the scores
					saveScores();

					// reset the scores
					midlet.screen.levelScore = 0;	
				}
				else
				{
					// store the name
					midlet.playerName = nameField.getString();

					midlet.playerEmail = emailField.getString();

					// show the scores
					append("Name:"+midlet.playerName+"\nEmail: "+midlet.playerEmail+"\nContrystr: "+midlet.playerCountry+"\nScore: "+score+"\n");

					//send the scores
					submitScore();		

				}			
			}
			// show the main menu
			midlet.screen.menu.setState(0);
			midlet.screen.state = GameCanvas.MenuScreen;
			midlet.display.setCurrent(midlet.screen);
		}
		else if (command == cancelCommand)
		{
			// show the main menu
			midlet.screen.menu.setState(0);
			midlet.screen.state = GameCanvas.MenuScreen;
			midlet.screen.levelScore = 0;	
			midlet.display.setCurrent(midlet.screen);
		}


	}

	///////////////////////////////////////////////////////////////////////////
	public final void saveScores()
	{

		// check if there is a new highest score

		int value = score;

		String name = midlet.playerName;//player

		for (int i = 0; i < 5; i++)
		{
			// check if the temporary value is higher
			if (midlet.topScores[i] < value)
			{
				// exchange the two values
				int temp = midlet.topScores[i];
				midlet.topScores[i] = value;
				value = temp;

				// exchange the names and locations
				String str = midlet.topNames[i];
				midlet.topNames[i] = name;
				name = str;
			}
		}

		// build the score data string

		scoreData = midlet.topNames[0]+"@"+midlet.topScores[0]+"/"+
		midlet.topNames[1]+"*"+midlet.topScores[1]+"~"+
		midlet.topNames[2]+"^"+midlet.topScores[2]+"("+
		midlet.topNames[3]+")"+midlet.topScores[3]+"!"+
		midlet.topNames[4]+"#"+midlet.topScores[4]+"%"+
		midlet.playerName+"&"+midlet.playerEmail+"$"+
		midlet.playerCountry+"+";

		//add to rms!
		try
		{
			// serialize the score data
			byte buffer [];
			try 
			{
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

				// writeUTF adds a 2-byte length prefix and fails if the encoded text exceeds 65535
				// bytes.
				dataOutputStream.writeUTF(scoreData);
				buffer = byteArrayOutputStream.toByteArray();
				dataOutputStream.close();

			}
			catch(IOException e)
			{
				// Rethrown so that a single catch handles both serialization and store failures.
				throw new RecordStoreException();
			}

			recordStore = RecordStore.openRecordStore("Golden_Nuggets",true);

			// Record 1 must already exist; loadScores adds it to an empty store. Otherwise
			// InvalidRecordIDException, a RecordStoreException, lands in the catch below.
			recordStore.setRecord(1,buffer,0,buffer.length);						
			closeRecordStore();
		}
		catch(RecordStoreException e)
		{
			System.out.println("xxxxxxxxx");
		}// end try 

	}


	///////////////////////////////////////////////////////////////////////////
	private void submitScore ()
	{
		append("Please wait while retrieving online scores...");

		// create a http connection
		try
		{
			// create the url and submit the score data
			connection = (HttpConnection)Connector.open("http://www.gamestudio.example/backend/scoresubmission.asp"+
				"?game="+GameConfig.gameId+
				"&name="+encodeParameter(midlet.playerName.replace(' ','_'))+
				"&score="+score+
				"&series="+GameConfig.series+"+"+
				"&email="+encodeParameter(midlet.playerEmail)+
				"&country="+encodeParameter(midlet.playerCountry));

			// get the response
			connection.getResponseCode();


			// clear the form
			while (size() > 0)
			{
				delete(size() - 1);
			}			

			// hide the go button
			removeCommand(okCommand);			
		}
		catch (Exception exception)
		{
			// print and display the exception
			exception.printStackTrace();

			// clear the form
			while (size() >= 1)
			{
				delete(size() - 1);
			}

			// indicate that the connection failed
			append("Connection Failed\n");			
		}

		// close the connection
		if (connection != null)
		{
			try
			{
				connection.close();
			}
			catch (IOException exception)
			{
			}
			connection = null;
		}

		// store the score locally too
		saveScores();
	}

	/**
	*Percent-encode a value for use in a URL query parameter
	*
	*/
	private static String encodeParameter (String value)
	{
		String text = String.valueOf(value);
		byte [] bytes;
		try
		{
			bytes = text.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// Falls back to the platform default encoding.
			bytes = text.getBytes();
		}

		String hex = "0123456789ABCDEF";
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
		{
			// Masking maps the signed byte to 0..255; without it, c >> 4 would be negative for
			// bytes above 127.
			int c = bytes[i] & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
				|| c == '-' || c == '_' || c == '.' || c == '~')
			{
				buffer.append((char)c);
			}
			else
			{
				buffer.append('%');
				buffer.append(hex.charAt(c >> 4));
				buffer.append(hex.charAt(c & 0x0f));
			}
		}
		return buffer.toString();
	}

	/**
	*Load RMS scores
	*
	*/
	static void loadScores ()
	{
		//read data from device.
		try
		{
			recordStore = RecordStore.openRecordStore("Golden_Nuggets",true); // use record store name

			// test to see if any scores exist.
			if (recordStore.getNumRecords() == 0)
			{
				// create the empty score data
				byte buffer [];

				try 
				{

					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

					try 
					{
						scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";		

						dataOutputStream.writeUTF(scoreData);
						buffer = byteArrayOutputStream.toByteArray();
						dataOutputStream.close();

					}
					catch(IOException e)
					{
						System.out.println( e ) ;
						throw new RecordStoreException();
					}

					recordStore.addRecord(buffer,0,buffer.length);		
				}
				catch(RecordStoreException e)
				{

					// Closing here as well is harmless, because the close below then finds no open
					// store.
					closeRecordStore();
					System.out.println( e ) ;
				}// end try 
			}
			else
			{
				// getRecord returns null for a record with no data, leaving scoreData unchanged.
				byte [] data = recordStore.getRecord(1);

				// check if there is any data
				if (data != null)
				{
					// pull it out into a buffer and string
					ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
					DataInputStream dataInputStream;


					try
					{
						dataInputStream = new DataInputStream(byteArrayInputStream);
						// read the score data
						scoreData=dataInputStream.readUTF();
						dataInputStream.close();

						if (scoreData.equals(""))
						{ 
							scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";			
						}

					}
					catch(IOException e)
					{
						scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";
					}

				}// end if

			}// end if


		}
		catch(RecordStoreException e)
		{
			System.out.println( e ) ;
		}

		// close the record store
		closeRecordStore();

	}

	/**
	*Private method to close RMS
	*
	*/
	private static void closeRecordStore ()
	{
		// close the record store
		if (recordStore != null)
		{
			try
			{
				recordStore.closeRecordStore();
			}
			catch (RecordStoreException exception)
			{
			}

			// Cleared so that a repeated close does nothing.
			recordStore = null;
		}
	}

}
