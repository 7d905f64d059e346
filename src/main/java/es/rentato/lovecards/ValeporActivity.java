package es.rentato.lovecards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Main screen: a pager of NFOTOS cards, a paging label, a text box and a button that opens Foto
 * with the chosen card and text. In free mode, cards beyond the 17th are locked.
 */
public class ValeporActivity extends Activity{

	private TextView pagina;
	private ImageView version;
	private ViewPager imagenes;
	private ColumnasAdapter miAdapter;
	private EditText etTexto;
	private Context cxt; //Necesario para crear las vistas desde el Adapter
	/**
	 * One text color per page, indexed by 0-based pager position; its length must stay equal to
	 * NFOTOS or onPageSelected goes out of bounds.
	 */
	private int[] coloresletra;
	/**
	 * Drives getCount, the paging label and the color table. The drawables imagen1 to imagen49
	 * must exist for every position.
	 */
	private final int NFOTOS=49;
	private final String FREEVERSION="FREEVERSION";
	private String modo=FREEVERSION;
	private final String MENSAJEPRO="Only version PRO";
	public static GoogleAnalyticsTracker tracker;
	private AdView adView;
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		
		adView = (AdView) this.findViewById(R.id.Publicidad);
		AdRequest request = new AdRequest();
		request.addTestDevice(AdRequest.TEST_EMULATOR);              // Emulator
		adView.loadAd(request);

		//Teclado oculto al iniciar la actividad
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// GoogleAnalytics
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXXX-X",10, this);
		tracker.trackPageView("/"+"actividad_inicial");
	   	tracker.trackEvent("LOVECARDS", "INICIO", "INICIO", 1);
		
		//Inicializamos el mapa de colores de las fuentes
		asignarColores();		
		
		//Obtenemos el textview de paginacion
		pagina=(TextView) findViewById(R.id.paginacion);
		// Pages are shown 1-based, so the first page reads "1/49".
		pagina.setText(String.valueOf(1)+"/"+String.valueOf(NFOTOS));
		pagina.setTextColor(coloresletra[0]);
		
		//Preparamos la imagen para poder comprar la versión PRO
		version= (ImageView) findViewById(R.id.version);
		version.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent brow = new Intent();
						brow.setAction(Intent.ACTION_VIEW);
						brow.addCategory(Intent.CATEGORY_BROWSABLE);
						brow.setData(Uri.parse("https://play.google.com/store/apps/details?id=es.rentato.lovecardspro"));            
						startActivity(brow);
					}				
		});
		
		// Hidden until the user reaches a locked page; see onPageSelected.
		version.setVisibility(View.GONE);		
		
		//Para poder cargar una imagen, hemos de recoger un contexto
		cxt=this;
				
		//Aqui obtenemos el adaptador para el view pager
		miAdapter=new ColumnasAdapter();
		
		//Obtenemos el elemento viewpager de la vista
		imagenes= (ViewPager)findViewById(R.id.imagenCentral);
				
		/*Indicamos que queremos que ese objeto sea cargado con nuestro adaptador
		 *Por supuesto, este metodo será llamado internamente. No necesitemos on
		 *hacerlo nosotros nada más que indiar el puntero al objeto con datos.
		 */
				
		imagenes.setAdapter(miAdapter);
		
		imagenes.setOnPageChangeListener(new OnPageChangeListener() {
			
			public void onPageSelected(int position) {
				pagina.setText(String.valueOf(position+1)+"/"+String.valueOf(NFOTOS));
				pagina.setTextColor(coloresletra[position]);
				// Positions 17 and above (card 18 onward) are locked in free mode. The same
				// threshold is checked in the ok button and must be kept in sync.
				if((position>16)&&(modo.equals(FREEVERSION)))
					version.setVisibility(View.VISIBLE);
				else 
					version.setVisibility(View.GONE);				
				
			}
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {			}			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
		});
		
		//Cambiamos la fuente
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/nuptial-script.ttf");		
		
		etTexto=(EditText) findViewById(R.id.texto);
		etTexto.setTypeface(myTypeface);
		
		//Obtengo el control del boton "ok"
		ImageButton bOk= (ImageButton) findViewById(R.id.boton1);
		bOk.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Same lock rule as onPageSelected: a locked card shows a toast instead of
						// opening Foto.
						if(modo.equals(FREEVERSION)&&(imagenes.getCurrentItem()>16)){
							Toast toast=Toast.makeText(getApplicationContext(), MENSAJEPRO, Toast.LENGTH_SHORT);
							toast.show();
						}
						else {
						Intent marco				
						= new Intent(getApplicationContext(),Foto.class);
						// Sent 1-based so the number matches the drawable name imagenN.
						marco.putExtra("idfoto", imagenes.getCurrentItem()+1); //Indicamos por extras el numero de ficha
						marco.putExtra("texto", etTexto.getText().toString());
						startActivity(marco);
						}
					}				
		});
		
		
		//Obtenemos la información de las dimensiones de la pantalla
		WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);			
		Display display = window.getDefaultDisplay();
		
		//Variable para cambiar de unidades (DIP/Pixels) y poder pasar de una dimension a otra		
		final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
		
		float dpi = getResources().getDisplayMetrics().densityDpi;
		
		// factor/dpi equals density again, so sizes below are dp converted to pixels. For example,
		// at density 1.5, 112 dp becomes 168 px.
		float factor = scale*dpi;
	
		//Altura de los botones y publicidad, en Pixeles independiente del dispositivo 
		int publiBotonesHeightPix = (int) (112 * (factor/dpi));

		//Dimensiones de las imagenes
		final int IMAGENHEIGTH=404;
		// Native card size in pixels; only their ratio is used to scale the card to the free
		// screen height.
		final int IMAGENWIDTH=641;
		//Excepciones que se crean al manejar datos desconocidos		
		try
		{

		//Se obtiene en función del tamaño de pantalla y de la altura de los botones y publicidad. Esta es la que importa
		int maxImageHeigthPix= display.getHeight() - publiBotonesHeightPix;
		
		//Se obtiene en función del tamaño de pantalla
		int maxImageWidthPix= ((IMAGENWIDTH * maxImageHeigthPix)/IMAGENHEIGTH);	
		
		//Distancia de la columna ya centrada, pero es fija en Dp y tenemos que volver a adaptarla
		int padding = (int) (10 * (factor/dpi));
		
		//Prototipo de cómo debería quedar, primero el padding y a la derecha la mitad de los pixeles sobrantes
		pagina.setPadding(0, 0, padding + ((display.getWidth() - maxImageWidthPix) / 2), 0);	
		
		//Para hacer la imagen de versión PRO proporcional a nuestra distribución
		int proversionHeightPix=((145*maxImageHeigthPix)/IMAGENHEIGTH);
		// The PRO image keeps 145/404 of the card height. For example, a free height of 632 px
		// gives 226 px, with integer division truncating.
		version.setMaxHeight(proversionHeightPix);
		}
		catch(ArithmeticException excepcion)
		{Log.i("vmr","Imposible dividir por cero");}		
	}
			
	public void onResume(){
		super.onResume();
		// Puts the caret after any existing text so typing appends instead of inserting at the
		// start.
		etTexto.setSelection(etTexto.getText().length(), etTexto.getText().length());
	}
	
	
	/**
	 * Builds one ImageView per page on demand, and the pager removes it again in destroyItem.
	 */
	private class ColumnasAdapter extends PagerAdapter {
		
		public int getCount(){ 
			return NFOTOS;
			} 

		//Aquí debe cargarse desde la clase recursos o asset los elementos
		//La posición es la fila, que en este caso es el número de posicion +1
		public Object instantiateItem(View collection, int position) { 
			
			ImageView imageView = new ImageView(cxt);
			
			// Maps 0-based position to imagen1..imagen49 in this package. A missing name makes
			// getIdentifier return 0, so the page gets no image.
			imageView.setImageResource(getResources().getIdentifier("imagen"+(position+1), "drawable", "es.rentato.lovecards"));
			
			((ViewPager)collection).addView(imageView,0);
			
			// The view itself is the page key, so isViewFromObject can compare by identity.
			return imageView; 
			} 
		
		@Override 	
		public void destroyItem(View collection, int position, Object view) 	{ 		
			((ViewPager)collection).removeView((ImageView) view); 
			} 
		
		public boolean isViewFromObject(View view, Object object) 	{ 
			return view==object; 
			} 
		
		
		@Override 	
		public void finishUpdate(View container) {} 
		
		
		@Override 	
		public void restoreState(Parcelable state, ClassLoader loader) {} 
		
		@Override 	
		public Parcelable saveState() { return null; } 
		
		@Override 	
		public void startUpdate(View container) {} 	
		}
	
	//Asigna el color de la letra de paginacion para cada imagen
	
	private void asignarColores(){
		//Inicializacion del vector con la cantidad de imagenes
		coloresletra = new int[NFOTOS];
		//Asignacion (nutricula imagen)
		coloresletra[0]=Color.BLACK; //000
		coloresletra[1]=Color.WHITE; //001
		coloresletra[2]=Color.WHITE; //002
		coloresletra[3]=Color.WHITE; //003
		coloresletra[4]=Color.WHITE; //004
		coloresletra[5]=Color.WHITE; //005
		coloresletra[6]=Color.WHITE; //006
		coloresletra[7]=Color.WHITE; //007
		coloresletra[8]=Color.WHITE; //008
		coloresletra[9]=Color.BLACK; //009
		coloresletra[10]=Color.WHITE; //010
		coloresletra[11]=Color.WHITE; //011
		coloresletra[12]=Color.WHITE; //012
		coloresletra[13]=Color.BLACK; //013
		coloresletra[14]=Color.WHITE; //014
		coloresletra[15]=Color.WHITE; //015
		coloresletra[16]=Color.BLACK; //016
		coloresletra[17]=Color.WHITE; //017
		coloresletra[18]=Color.WHITE; //018
		coloresletra[19]=Color.BLACK; //019
		coloresletra[20]=Color.WHITE; //020
		coloresletra[21]=Color.WHITE; //021
		coloresletra[22]=Color.BLACK; //022
		coloresletra[23]=Color.BLACK; //023
		coloresletra[24]=Color.BLACK; //024
		coloresletra[25]=Color.WHITE; //025
		coloresletra[26]=Color.WHITE; //026
		coloresletra[27]=Color.WHITE; //027
		coloresletra[28]=Color.WHITE; //028
		coloresletra[29]=Color.BLACK; //029
		coloresletra[30]=Color.WHITE; //030
		coloresletra[31]=Color.BLACK; //031
		coloresletra[32]=Color.BLACK; //032
		coloresletra[33]=Color.WHITE; //033
		coloresletra[34]=Color.BLACK; //034
		coloresletra[35]=Color.WHITE; //035
		coloresletra[36]=Color.WHITE; //036
		coloresletra[37]=Color.WHITE; //037
		coloresletra[38]=Color.WHITE; //038
		coloresletra[39]=Color.BLACK; //039
		coloresletra[40]=Color.WHITE; //040
		coloresletra[41]=Color.BLACK; //041
		coloresletra[42]=Color.BLACK; //042
		coloresletra[43]=Color.WHITE; //043
		coloresletra[44]=Color.BLACK; //044
		coloresletra[45]=Color.WHITE; //045
		coloresletra[46]=Color.BLACK; //046
		coloresletra[47]=Color.WHITE; //047
		coloresletra[48]=Color.WHITE; //048
	}
	
	protected void onDestroy() {
        // Sends queued tracking hits before the session is stopped below.
        tracker.dispatch(); //Se usa para enviar la información
		super.onDestroy();
		tracker.stopSession();
	}


}
