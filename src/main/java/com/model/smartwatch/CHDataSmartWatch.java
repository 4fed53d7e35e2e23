package com.model.smartwatch;

import com.model.BSPLocation;
import com.model.MyLocation;

import java.io.Serializable;

public class    CHDataSmartWatch implements Serializable{
    /**
     * With the UID fixed at 1, older streams still read after field changes; a renamed or added
     * field reads back as its default.
     */
    static final long serialVersionUID = 1;
    private int ch;
    private String nome;
    private boolean state;
    private MyLocation lastPosition;
    private Boolean on;

    private int stato_batteria_col;
    private Boolean suono;
    private Boolean parFerma;
    private Boolean parAbbaio;
    private Boolean parDressaggio;
    /**
     * Copy constructor reads every field through the source's getters, so a null source throws
     * NullPointerException. Boxed flags are copied as they are and may be null.
     */
    public CHDataSmartWatch(CHDataSmartWatch CHData){
        this.ch=CHData.getCh();
        this.nome=CHData.getNome();
        this.state=CHData.getState();
        // The position gets a new MyLocation wrapper, so this copy never shares the source's
        // MyLocation object.
        this.lastPosition= new MyLocation(CHData.getBSPLocation());
        this.on=CHData.getOn();

        this.stato_batteria_col=CHData.getCarica();
        this.suono=CHData.getSuono();
        this.parFerma=CHData.getParFerma();
        this.parAbbaio=CHData.getParAbbaio();
        this.parDressaggio=CHData.getParDressaggio();
    }

    /**
     * Return the Id of current Cane Handler
     * @return ch
     */
    public int getCh() {
        return ch;
    }
    /**
     * Return the name of current Cane Handler
     * @return nome
     */
    public String getNome() {
        return nome;
    }
    /**
     * Return the state of current Cane Handler
     * @return boolean
     */
    public boolean getState() {
        return state;
    }

    public BSPLocation getBSPLocation(){
        return lastPosition.getBSPLocation();
    }

    /**
     * Return the state of current Beacon
     * @return boolean
     */
    public Boolean getOn(){
        return on;
    }

    /**
     *
     * @return Level battery of collare
     */
    public int getCarica() {
        return stato_batteria_col;
    }

    /**
     *
     * @return sound state True.False
     */
    public Boolean getSuono() {
        return suono;
    }

    public Boolean getParFerma() {
        return parFerma;
    }

    public Boolean getParAbbaio() {
        return parAbbaio;
    }

    public Boolean getParDressaggio() {
        return parDressaggio;
    }
}
