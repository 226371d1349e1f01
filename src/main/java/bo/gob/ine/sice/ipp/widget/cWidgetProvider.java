/*
 * Home-screen widget provider that builds one remote layout and pushes it to the widgets on each
 * update. The layout shows either a sign-in prompt or the current boleta and producto counts from
 * Informante. Tapping the image opens SplashActivity, and tapping the layout root sends an update
 * broadcast back to this provider, so the counts refresh on tap. Any exception is printed, and the
 * rest of the update is abandoned.
 */
package bo.gob.ine.sice.ipp.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import bo.gob.ine.sice.ipp.R;
import bo.gob.ine.sice.ipp.SplashActivity;
import bo.gob.ine.sice.ipp.entidades.Informante;
import bo.gob.ine.sice.ipp.entidades.Usuario;

public class cWidgetProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		try {
			// Names every instance of this provider, so the push below reaches all of them, not
			// only the ids passed in.
			ComponentName thisWidget = new ComponentName(context.getPackageName(), getClass().getName());
		
			// Crear una vista remota
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
	
			// Obtener el login del usuario
			String login = Usuario.getLogin();
			
			// Para cada widget, actualizar el layout
			for (int i = 0; i < appWidgetIds.length; i++) {
				// si aun no ingresa a su cuenta
				if (login == null) {
					// A null login is the signed-out state, so only the middle label carries text.
					updateViews.setTextViewText(R.id.lblWidgetSuperior, "");
					updateViews.setTextViewText(R.id.lblWidgetMedio, "Ingrese al Sistema");
					updateViews.setTextViewText(R.id.lblWidgetInferior, "");
				} else {
					updateViews.setTextViewText(R.id.lblWidgetSuperior, "Recuento periodo actual:");
					
					updateViews.setTextViewText(R.id.lblWidgetMedio, " * "+Informante.contarBoletas(-1)+" Boletas");
					updateViews.setTextViewText(R.id.lblWidgetInferior, " * "+Informante.contarResidentes(-1)+" Productos");
				}
				
				Intent intent = new Intent(context, SplashActivity.class);
				// lanzar la app al hacer clic en el widget
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				// With request code 0 and no flags, every widget shares one launch PendingIntent.
				updateViews.setOnClickPendingIntent(R.id.imgWidgetImageView, pendingIntent);

				// This push goes out before the refresh click handler is attached, so the final
				// push for the id is what carries it.
				appWidgetManager.updateAppWidget(thisWidget, updateViews);

				appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);

				Intent intentupdate = new Intent(context, cWidgetProvider.class);
				intentupdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				intentupdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

				// FLAG_UPDATE_CURRENT with request code 0 reuses one broadcast intent, replacing
				// its extras with the latest id array.
				PendingIntent pendingIntentUpdate = PendingIntent.getBroadcast(context, 0, intentupdate, PendingIntent.FLAG_UPDATE_CURRENT);

				updateViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntentUpdate);

				appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);

			}
		} catch (Exception exp) {
			
			exp.printStackTrace();
		}
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}
}
