/*
 * Shows a card: a picture chosen by the id passed in the launching intent, with the passed text
 * word-wrapped and drawn over it, plus a button that saves the card as a JPEG and shares it.
 * onCreate reads the extras, starts an ad and an analytics session, fills the color tables and
 * splits the text into lines. componerFoto then draws those lines on the picture. The send button
 * and onDestroy both use the bitmap that componerFoto leaves in its field, so the tables and the
 * line list must be ready before componerFoto runs.
 */
package es.rentato.lovecards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class Foto extends Activity 
{
	/**
	 * Text color for each picture, indexed by idFoto-1; asignarColores fills all 49 entries.
	 */
	private int[] coloresletra;
	/**
	 * Color of the large first letter, indexed the same way as coloresletra.
	 */
	private int[] color1letra;
	private ImageView ivFoto;
	private String texto="";
	/**
	 * Serves both as the suffix of the drawable name and, minus one, as the index into the color
	 * tables, so ids 1 to 49 map to table entries 0 to 48.
	 */
	private Integer idFoto;	
	/**
	 * Wrapped lines built by descomponerTexto and drawn in order by componerFoto.
	 */
	private ArrayList<String> lista;
	/**
	 * Editable copy of the picture with the text drawn on it; the send button saves it and
	 * onDestroy recycles it.
	 */
	private Bitmap bitmap;
	
	
	private AdView adView;
	
	public static GoogleAnalyticsTracker tracker; 

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foto);

	    Intent intent = this.getIntent();
	    // Falls back to 0 when the intent has no "idfoto" extra.
	    idFoto=intent.getIntExtra("idfoto",0);		
	    texto=intent.getStringExtra("texto");	    

		adView=(AdView)findViewById(R.id.Publicidad2);
	    AdRequest adRequest=new AdRequest();
		    adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
	    adView.loadAd(adRequest);
		
	    // getStringExtra returns null when the extra is absent; an empty string lets
	    // descomponerTexto call trim and yields one empty line.
	    if (texto==null)
	    	texto="";

	    /*Google analytics*/
		    tracker=GoogleAnalyticsTracker.getInstance();
		    tracker.startNewSession("UA-00000000-0",10, this);
		    tracker.trackPageView("/actividad_foto");
	    
        // Both calls must come before componerFoto, which reads the color tables and lista.
        asignarColores();
	    descomponerTexto(texto);
		
		ivFoto=(ImageView) findViewById(R.id.ivFoto);
		componerFoto();

        ImageButton btnBack = (ImageButton) findViewById(R.id.btnVolver);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        ImageButton btnEnviar = (ImageButton) findViewById(R.id.btnEnviar);
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	// The picture id is sent both as the event label and as its value.
            	tracker.trackEvent("LOVECARDS","ENVIADO", String.valueOf(idFoto), idFoto);
            	// guardarImagen has already shown an error toast on failure, so the share is just
            	// skipped; false suppresses the success toast.
            	if (!guardarImagen(bitmap,false))
            		return;

            	// Same path guardarImagen writes to, so the shared stream points at the file just
            	// saved.
            	Uri rutaFicheroFoto = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/card.jpg"));
            	
        		Intent shareIntent = new Intent(Intent.ACTION_SEND);
        		shareIntent.setType("image/*");
        		shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<a href=\"https://play.google.com/store/apps/details?id=es.rentato.lovecardspro\">Sent with Love Cards App on Android.</a><br><a href=\"http://www.appmaker.example\">Powered by AppMaker</a>"));
        		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Card sent with Love Cards App on Android");
        		shareIntent.putExtra(Intent.EXTRA_STREAM, rutaFicheroFoto);
        		startActivity(Intent.createChooser(shareIntent,"Send your picture using:"));
            }
        });
        
	}

	/**
	 * Fills two parallel tables with 49 entries each; entry i holds the colors for picture i+1.
	 */
	private void asignarColores() {
		    //tipo de color de fuente
		    coloresletra=new int[49];
		    color1letra=new int[49];
		    
		    coloresletra[0]=Color.BLACK;
		    color1letra[0]=Color.RED;
		    coloresletra[1]=Color.WHITE;
		    color1letra[1]=Color.WHITE;
		    coloresletra[2]=Color.WHITE;
		    color1letra[2]=Color.RED;
		    coloresletra[3]=Color.WHITE;
		    color1letra[3]=Color.RED;
		    coloresletra[4]=Color.WHITE;
		    color1letra[4]=Color.WHITE;
		    coloresletra[5]=Color.WHITE;
		    color1letra[5]=Color.WHITE;
		    coloresletra[6]=Color.WHITE;
		    color1letra[6]=Color.RED;
		    coloresletra[7]=Color.WHITE;
		    color1letra[7]=Color.RED;
		    coloresletra[8]=Color.WHITE;
		    color1letra[8]=Color.WHITE;
		    coloresletra[9]=Color.BLACK;
		    color1letra[9]=Color.RED;
		    coloresletra[10]=Color.WHITE;
		    color1letra[10]=Color.RED;
		    coloresletra[11]=Color.WHITE;
		    color1letra[11]=Color.WHITE;
		    coloresletra[12]=Color.WHITE;
		    color1letra[12]=Color.RED;
		    coloresletra[13]=Color.BLACK;
		    color1letra[13]=Color.RED;
		    coloresletra[14]=Color.WHITE;
		    color1letra[14]=Color.WHITE;
		    coloresletra[15]=Color.WHITE;
		    color1letra[15]=Color.RED;
		    coloresletra[16]=Color.BLACK;
		    color1letra[16]=Color.RED;
		    coloresletra[17]=Color.WHITE;
		    color1letra[17]=Color.WHITE;
		    coloresletra[18]=Color.WHITE;
		    color1letra[18]=Color.RED;
		    coloresletra[19]=Color.BLACK;
		    color1letra[19]=Color.rgb(101, 143, 170);//azul
		    coloresletra[20]=Color.WHITE;
		    color1letra[20]=Color.RED;
		    coloresletra[21]=Color.WHITE;
		    color1letra[21]=Color.rgb(150, 167, 191);//azul
		    coloresletra[22]=Color.BLACK;
		    color1letra[22]=Color.RED;
		    coloresletra[23]=Color.BLACK;
		    color1letra[23]=Color.RED;
		    coloresletra[24]=Color.BLACK;
		    color1letra[24]=Color.RED;
		    coloresletra[25]=Color.WHITE;
		    color1letra[25]=Color.WHITE;
		    coloresletra[26]=Color.WHITE;
		    color1letra[26]=Color.WHITE;
		    coloresletra[27]=Color.WHITE;
		    color1letra[27]=Color.WHITE;
		    coloresletra[28]=Color.WHITE;
		    color1letra[28]=Color.RED;
		    coloresletra[29]=Color.BLACK;
		    color1letra[29]=Color.RED;
		    coloresletra[30]=Color.WHITE;
		    color1letra[30]=Color.WHITE;
		    coloresletra[31]=Color.BLACK;
		    color1letra[31]=Color.RED;
		    coloresletra[32]=Color.BLACK;
		    color1letra[32]=Color.RED;
		    coloresletra[33]=Color.WHITE;
		    color1letra[33]=Color.RED;
		    coloresletra[34]=Color.BLACK;
		    color1letra[34]=Color.RED;
		    coloresletra[35]=Color.WHITE;
		    color1letra[35]=Color.RED;
		    coloresletra[36]=Color.WHITE;
		    color1letra[36]=Color.WHITE;
		    coloresletra[37]=Color.WHITE;
		    color1letra[37]=Color.WHITE;
		    coloresletra[38]=Color.WHITE;
		    color1letra[38]=Color.RED;
		    coloresletra[39]=Color.BLACK;
		    color1letra[39]=Color.RED;
		    coloresletra[40]=Color.WHITE;
		    color1letra[40]=Color.RED;
		    coloresletra[41]=Color.BLACK;
		    color1letra[41]=Color.RED;
		    coloresletra[42]=Color.BLACK;
		    color1letra[42]=Color.RED;
		    coloresletra[43]=Color.WHITE;
		    color1letra[43]=Color.RED;
		    coloresletra[44]=Color.BLACK;
		    color1letra[44]=Color.RED;
		    coloresletra[45]=Color.WHITE;
		    color1letra[45]=Color.RED;
		    coloresletra[46]=Color.BLACK;
		    color1letra[46]=Color.RED;
		    coloresletra[47]=Color.WHITE;
		    color1letra[47]=Color.RED;
		    coloresletra[48]=Color.WHITE;
		    color1letra[48]=Color.RED;

	}

/* Composicion de la imagen del texto superpuesta*/
	private void componerFoto() {
		Typeface letra1 = Typeface.createFromAsset(getAssets(), "fonts/nuptial-script.ttf");
		Context gContext = getApplicationContext();
		Resources r = gContext.getResources();
		float scale = r.getDisplayMetrics().density;
		
		// The drawable is found by name, so id 3 loads the resource named imagen3 in this package.
		bitmap = BitmapFactory.decodeResource(this.getResources(), this.getResources().getIdentifier("imagen"+idFoto, "drawable", "es.rentato.lovecards"));
		Bitmap.Config bitmapConfig = bitmap.getConfig();
		//Ponemos alfa por defecto si es nulo
		if(bitmapConfig == null) { bitmapConfig = Bitmap.Config.ARGB_8888;}
		//Creamos uno editable porque el que teniamos solo se puede leer
		bitmap = bitmap.copy(bitmapConfig, true);
		// Works only because the bitmap was copied as mutable; a decoded resource bitmap can be
		// read-only.
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// Every size and coordinate below is multiplied by the screen density, so the layout is in
		// density-independent units.
		paint.setTextSize(35*scale);
		paint.setTypeface(letra1);
		// x is the left edge of every line. y is the first baseline: it starts at 175 for one line
		// and rises by 10 for each extra line down to 95 for nine lines. Ten, eleven or any other
		// count starts at 70.
		int x=380;
		int y=70;
		if (lista.size()==1){
				y=175;
		}else if (lista.size()==2){
			y=165;
		}else if (lista.size()==3){
			y=155;
		}else if (lista.size()==4){
			y=145;
		}else if (lista.size()==5){
			y=135;
		}else if (lista.size()==6){
			y=125;
		}else if (lista.size()==7){
			y=115;
		}else if (lista.size()==8){
			y=105;
		}else if (lista.size()==9){
			y=95;
		}else if (lista.size()==10){
			y=70;
		}else if (lista.size()==11){
			y=70;
		}
		int z=1;
		
		//desplazamiento horizontal del resto de la linea segun la primera letra
		int despla=72;
		String priLetra="";
		// lista always holds at least one line, but that line is empty when the text was empty, so
		// substring needs this check.
		if (lista.size()>0){
			if (lista.get(0).length()>0){
				priLetra=lista.get(0).substring(0,1);
			}
		}
		
		if ("A".equals(priLetra)){
			despla=78;  //A
		}else if ("B".equals(priLetra)){
			despla=81;  //B
		}else if ("C".equals(priLetra)){
			despla=68;  //C
		}else if ("D".equals(priLetra)){
			despla=71;  //D
		}else if ("E".equals(priLetra)){
			despla=65;  //E
		}else if ("F".equals(priLetra)){
			despla=64;  //F
		}else if ("G".equals(priLetra)){
			despla=67;  //G
		}else if ("H".equals(priLetra)){
			despla=83;  //H
		}else if ("I".equals(priLetra)){
			despla=54;  //I
		}else if ("J".equals(priLetra)){
			despla=54;  //J
		}else if ("K".equals(priLetra)){
			despla=86;  //K
		}else if ("L".equals(priLetra)){
			despla=68;  //L
		}else if ("M".equals(priLetra)){
			despla=93;  //M
		}else if ("N".equals(priLetra)){
			despla=88;  //N
		}else if ("Ñ".equals(priLetra)){
			despla=88;  //Ñ
		}else if ("O".equals(priLetra)){
			despla=64;  //O
		}else if ("P".equals(priLetra)){
			despla=58;  //P
		}else if ("Q".equals(priLetra)){
			despla=62;  //Q
		}else if ("R".equals(priLetra)){
			despla=77;  //R
		}else if ("S".equals(priLetra)){
			despla=65;  //S
		}else if ("T".equals(priLetra)){
			despla=58;  //T
		}else if ("U".equals(priLetra)){
			despla=79;  //U
		}else if ("V".equals(priLetra)){
			despla=63;  //V
		}else if ("W".equals(priLetra)){
			despla=69;  //W
		}else if ("X".equals(priLetra)){
			despla=71;  //X
		}else if ("Y".equals(priLetra)){
			despla=65;  //Y
		}else if ("Z".equals(priLetra)){
			despla=71;  //Z
		}
		
				//Agregar píxeles de texto a la imagen
				for (String texto : lista) {
					// Only the first ten lines are drawn; z counts lines from 1 and keeps counting
					// past them.
					if (z<11){
						// descomponerTexto ends every word with a space, so any non-empty first
						// line is longer than one character. Only an empty first line falls
						// through to the plain branch.
						if (z==1 && texto.length()>1){
						     paint.setColor(color1letra[idFoto-1]);   
						     paint.setTextSize(100*scale); 
							 String primera=texto.substring(0,1);
							 canvas.drawText(primera, 392*scale, y*scale, paint);
							 paint.setColor(coloresletra[idFoto-1]);
							 paint.setTextSize(32*scale);
							 String resto=texto.substring(1,texto.length());
							 canvas.drawText(resto, (x+despla)*scale, y*scale, paint);
						}else{
							paint.setColor(coloresletra[idFoto-1]);
							paint.setTextSize(32*scale);
							canvas.drawText(texto, x*scale, y*scale, paint);
						}
						 // Each following baseline is 35 units below the previous one.
						 y=y+35;
					}
					z++;
				}
				ivFoto.setImageBitmap(bitmap);
	}	
	
	
	/* Guardado de imagen en memoria con la imagenpreparada para enviar en el movil*/
	  public boolean guardarImagen(Bitmap genbitmap,Boolean mostrarToast){
	        try{
	         // The card always goes to DCIM under the root of external storage; the send button
	         // rebuilds this same path.
	         String path = Environment.getExternalStorageDirectory().getAbsolutePath();
	         File file = new File( path + "/DCIM/card.jpg" ); // the File to save to
	         OutputStream fOut = new FileOutputStream(file);
	         
	         // Always overwrites the same card.jpg, at JPEG quality 95. A failure shows a toast and
	         // returns false; nothing is thrown to the caller.
	         try {
	         genbitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
	         fOut.flush();
	         } finally {
	         fOut.close(); // do not forget to close the stream
	         }
	         if (mostrarToast) { 
	          Toast toast=Toast.makeText(getApplicationContext(), "Successfully saved picture '/DCIM/card.jpg'", Toast.LENGTH_SHORT);
	          toast.show();
	         }       
	         return true;
	        } catch (FileNotFoundException e){
	         Toast toast=Toast.makeText(getApplicationContext(), "Error saved picture", Toast.LENGTH_SHORT);
	         toast.show();
	        } catch (IOException e) {
	         Toast toast=Toast.makeText(getApplicationContext(), "Error saved picture", Toast.LENGTH_SHORT);
	         toast.show();
	        }
	        // Reached only after one of the caught exceptions.
	        return false;
	  }
	  
	  
	  /**
	   * Greedy word wrap. It trims the text, turns line breaks into spaces, lowercases it,
	   * capitalizes the first character and splits on single spaces, skipping the empty tokens
	   * that repeated spaces leave. A word joins the current line when the line length plus the
	   * word length is below the limit; otherwise it starts a new line. For example, "TE QUIERO
	   * MUCHO MI AMOR" gives "Te quiero mucho " (3+6=9, then 10+5=15, both below 16). "mi" then
	   * gives 16+2=18, which starts "mi amor " (3+4=7 below 23).
	   */
	  private void descomponerTexto(String texto) {
			 lista = new ArrayList<String>();
			 int numeroCaracteres=16;
			 texto=texto.trim();	
			 texto = texto.replaceAll("[\n\r]"," ");	
			 texto=texto.toLowerCase();
			 //primera letra mayuscula
			 if (texto.length()>0 ){
				texto=texto.substring(0,1).toUpperCase()+texto.substring(1,texto.length());
			 }
			 //descomponemos las palabras
			 String[] palabras = texto.split(" ");
			 int linia=0;
			 //cargamos la palabra
			 lista.add(linia, "");

			 for (int i=0;i< palabras.length;i++){
				 if (!palabras[i].equals("")){ 
					 if (lista.get(linia).length()+palabras[i].length()<numeroCaracteres){
						 // Each word keeps a trailing space, which counts toward the length of the
						 // next check.
						 lista.set(linia, lista.get(linia)+palabras[i]+" ");
					 }else{
						 linia++;
						 //las lineas siguientes a la primera admiten mas caracteres
						 numeroCaracteres=23;
						 lista.add(linia,palabras[i]+" ");
					 }
				 }
			 }		  
		}
	  
	  
	  /**
	   * Sends queued analytics hits before the session started in onCreate is stopped, and
	   * recycles the composed bitmap to free its pixel memory once the activity is gone.
	   */
	  protected void onDestroy(){
		    tracker.dispatch();
			super.onDestroy();	        
			bitmap.recycle();
			tracker.stopSession();
	  }	  
	
}
