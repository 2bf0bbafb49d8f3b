/*
 * Looks up stored payments either by the reference typed in et_referencia or by a date chosen in a
 * picker. Each match is listed under its service name, and a tap opens PrintTest with that
 * payment's stored rows, one line per semicolon-separated value. The fecha flag tells
 * orm.obtenerPagos which kind of lookup to do: the picker sets it and any edit of the field clears
 * it. consultarPagos fills listaPagos and the tap handler indexes into it, so the two must stay in
 * step.
 */
package quavinex.quavinex;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

public class ConsultarPagos extends AppCompatActivity {

    private TextView et_referencia;
    private Button btn_fecha;

    private String clave;

    private mapeo orm;
    /**
     * True only while the field holds a date chosen in the dialog.
     */
    private boolean fecha = false;

    private ImageButton btn_consultar;
    private List<CatalogoPagos> listaPagos;
    private ListView miLista;

    private Button btn_volver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_consultar_pagos);

        getSupportActionBar().hide();

        btn_consultar = findViewById(R.id.btn_buscar);
        btn_fecha = findViewById(R.id.btn_fecha);
        et_referencia = findViewById(R.id.et_referencia);
        miLista = findViewById(R.id.lista);
        orm = new mapeo(this);

        btn_volver = findViewById(R.id.volver);

        // Reads the same file and key as AccountData.getPassword, giving an empty string when
        // nothing is saved.
        SharedPreferences prefs = getSharedPreferences("PreferenciasUsuario", Context.MODE_PRIVATE);
        clave = prefs.getString("clave", "");


        btn_fecha.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDatePickerDialog(et_referencia);
            } //onClick
        }); //btn_fecha


        // Si escribe la referencia, ya no se busca por fecha
        et_referencia.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Runs on every change, including the picker's setText, which is why the order of
            // steps in onDateSet matters.
            public void onTextChanged(CharSequence s, int start, int before, int count) { fecha = false; }
            public void afterTextChanged(Editable s) {}
        }); //et_referencia

        // The field's text is sent in both cases. fecha decides whether orm.obtenerPagos treats
        // that text as a date or as a reference.
        btn_consultar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Si presiona La Fecha
                if(fecha) consultarPagos(et_referencia.getText().toString(),true);
                else consultarPagos(et_referencia.getText().toString(),false);
            }
        }); //Btn_Buscar

        btn_volver.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent ajustes = new Intent(ConsultarPagos.this, menu.class);
                startActivity(ajustes);
            }
        }); //Btn_volver


        miLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The item id is the index j set in consultarPagos, so it points back into
                // listaPagos.
                int id_pago = ((GeneralSpinner) parent.getItemAtPosition(position)).getId();

                CatalogoPagos obj = listaPagos.get(id_pago);
                List<CatalogoFilas> listaFilas = orm.obtenerFilas(obj.getI_IdPagos());

                StringBuilder sb = new StringBuilder();

                for (int j = 0; j < listaFilas.size() ; j++) {

                    String mensaje = listaFilas.get(j).getS_ValorFila();

                    // A row 'a;b;' adds the lines a and b, because split drops the trailing empty
                    // piece.
                    String[] arrayString = mensaje.split(";");

                    for(int k=0; k< arrayString.length; k++){

                        sb.append(arrayString[k] + "\n");

                    }


                }

                Intent i = new Intent(ConsultarPagos.this, PrintTest.class);
                // PrintTest receives the whole text under the extra key message.
                i.putExtra("message", sb.toString());
                startActivity(i);

            }
        });
    }


    private void consultarPagos(String referencia, boolean fecha)
    {

        // Replaces the list that the tap handler indexes into.
        listaPagos = orm.obtenerPagos(referencia, fecha);


        // When nothing matches, only a toast is shown and the list view keeps its previous
        // adapter.
        if(listaPagos.size() == 0 )
        {
            Toast.makeText(getBaseContext(), "No hay Registros ", Toast.LENGTH_SHORT).show();
        }
        else
        {

            List<GeneralSpinner> itemsPagos = new LinkedList<>();

            for (int j = 0; j < listaPagos.size() ; j++)
            {
                CatalogoPagos obj = listaPagos.get(j);

                String servicio = orm.obtenerServicio(obj.getFk_Servicios());

                // Builds two lines: the service name from orm.obtenerServicio, then the reference,
                // value and date joined by hyphens.
                String mensaje = servicio + "\n" + obj.getS_Referencia() + "-" + obj.getS_Valor() + "-" + obj.getS_Fecha();

                itemsPagos.add(new GeneralSpinner(j,mensaje));
            }

            ArrayAdapter<GeneralSpinner> adapter = new ArrayAdapter<GeneralSpinner>(this,
                    android.R.layout.simple_spinner_item,itemsPagos) {
                @Override
                public View getView(int position, View convertView, android.view.ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);


                    view.setTextColor(Color.parseColor("#000000"));
                    view.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    view.setHeight(100);
                    // Lets the text wrap onto the three set lines instead of scrolling sideways.
                    view.setHorizontallyScrolling(false);
                    view.setLines(3);

                    return view;
                }
            };

            miLista.setAdapter(adapter);
        } // Else



    }//Consultar

    private void showDatePickerDialog(final TextView campo) {
        DatePickerFragment datePicker = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // +1 because January is zero
                final String selectedDate = twoDigits(day) + "/" + twoDigits(month+1) + "/" + year;
                // Produces a zero-padded dd/MM/yyyy date, so day 5 and month index 2 give 05/03/
                // followed by the year.
                campo.setText(selectedDate);
                // This must come after setText, because setText fires the TextWatcher, which
                // clears fecha. In the other order fecha would end up false.
                fecha = true;
            } // onDateSet
        });//onClick

        // The tag datePicker names the fragment in the support fragment manager.
        datePicker.show(getSupportFragmentManager(), "datePicker");

    } //ShowDatePickerDilog

    private String twoDigits(int n) {
        // Pads only 0 to 9 with a leading zero, so 7 becomes 07 and 12 stays 12.
        return (n<=9) ? ("0"+n) : String.valueOf(n);
    }

}
