/*
 * Shows a fixed information page by inflating the about layout and filling its two text views with
 * built-in Italian and English texts.
 */
package it.beltalor.eicma.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.beltalor.eicma.R;

public class About extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated against container without being attached, so the container's layout
		// params apply and the fragment manager adds the view itself.
		View v = inflater.inflate(R.layout.about, container, false);
		

		// Both ids must exist in the about layout; otherwise findViewById returns null and the
		// setText calls below throw.
		TextView text = (TextView) v.findViewById(R.id.textView1);
		TextView text2 = (TextView) v.findViewById(R.id.textView2);
	
		// The text is fixed in code and does not depend on the language setting, so both languages
		// are always shown, one in each view.
		text.setText("ITALIANO:MOTOEXPO Spa ha per oggetto le attività di diffusione dei veicoli a due ruote, studiando e offrendo soluzioni a problemi di carattere economico, tecnico, normativo e comunicazionale. Persegue questa attività attraverso la fornitura di diversi servizi: progetta, realizza, organizza esposizioni e fiere in Italia e all'estero; costruisce pubbliche relazioni; cura i rapporti con la stampa; sviluppa studi di marketing e ricerche di mercato; é promotrice di convegni e congressi; tiene corsi di formazione e addestramento. Supporta tutte queste attività garantendo servizi completi.MOTOEXPO organizza l'Esposizione Internazionale del Motociclo a Milano: a livello mondiale, l'unico contenitore in grado di descrivere l'universo delle due ruote in ogni suo aspetto. Si conferma l'evento più importante del mondo, tanto da garantire una presenza di pubblico, di operatori del settore e stampa che nessun altro appuntamento rappresentativo di questo ramo dell'industria può vantare.Nel 2014, MOTOEXPO festeggerà i suoi primi 100 anni. L'Esposizione e Milano, dunque l'Italia, diventano il volano di una visione del presente e del futuro che nobilita e mostra come i veicoli a due ruote siano protagonisti del nuovo concetto di mobilità, oltre che ispiratori di una pur sempre forte e radicata passione. Questi elementi insieme danno vita a un momento espositivo che realizza obiettivi sia B2B sia B2C e che consente di raggiungere target eterogenei. Un punto di riferimento e un appuntamento capace di proporre temi ben al di là delle due ruote tesi a raccogliere le esigenze della società civile anche attraverso la contaminazione con altri settori.");

		// The English text fills the second view, below the Italian one.
		text2.setText("INGLESE:The limited company MOTOEXPO is the marketing tool of Confindustria ANCMA, the National Association of Bicycles Motorcycles and Accessories, through which Italy consolidates its role on the international scene.MOTOEXPO organizes the International Motorcycle Exhibition , in Milan: is the only platform in the world capable of illustrating all the different aspects of the two-wheeler world.  It is amply confirmed as the world event that attracts most visitors, trade and press so much so as to guarantee a higher visibility than any other event of this sector.In 2014, MOTOEXPO will celebrate its first 100 years. The Exhibition and the city of Milan, together with Italy, boosts a vision of present and future which confers prestige and shows two-wheel vehicles as the protagonists of a new concept of mobility, as well as continuing to inspire a strong deeply-rooted passion.  This mix of elements adds up to a trade exhibition that fulfils both B2B and B2C objectives, enabling producers to reach a wide and highly diversified target. An important forum and meeting point, capable of presenting themes that go well beyond those strictly relating to two-wheelers, and focused on the requirements expressed by society as a whole, even through contaminations with other sectors.");
		
		// The returned view becomes the fragment's whole content and is built again each time
		// onCreateView runs.
		return v;
	}

}
