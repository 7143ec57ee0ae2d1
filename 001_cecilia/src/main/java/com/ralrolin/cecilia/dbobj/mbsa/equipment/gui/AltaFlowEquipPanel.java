package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.AltaFlowPanel;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdDeletePorts;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdInsertPort;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdModifyPorts;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.util.List;

/**
 * Gui to edit component related Flow.
 */
public class AltaFlowEquipPanel
    extends AltaFlowPanel
{

    AltaContentEditPanel _contentPanel;

    /**
     * Constructor
     * 
     * @param appl application
     * @param contentPanel panel used to run the edit commands
     */
    public AltaFlowEquipPanel(
        CeciliaAppl appl, AltaContentEditPanel contentPanel)
    {
        super(appl);
        _contentPanel = contentPanel;
    }

    /**
     * Set the component to be displayed in this panel.
     * 
     * @param currentComponent the component, which must be an <code>AltaEquipment</code>
     */
    @Override
    public void setComponent(AltaComponent currentComponent)
    {
        // Only equipments are accepted, which lets getAltaComponent cast without a check.
        if (currentComponent instanceof AltaEquipment)
            super.setComponent(currentComponent);
        else
            throw new IllegalArgumentException();
    }

    /**
     * Return the current component displayed in this panel.
     * 
     * @return the current equipment
     */
    @Override
    public AltaEquipment getAltaComponent()
    {
        return (AltaEquipment)super.getAltaComponent();
    }

    /**
     * Insert a new port. The port is inserted before the port i.
     * 
     * @param port the new port.
     * @param idx the insertion index.
     */
    @Override
    protected void addPort(AltaFlow port, int idx)
    {
        // Edits go through commands on the content panel rather than changing the equipment
        // directly.
        OCmdInsertPort cmd = new OCmdInsertPort(_contentPanel.getAppl(), _contentPanel, this, port, idx);
        cmd.realiseDo();
    }

    /**
     * Remove some ports.
     * 
     * @param ports the ports to remove.
     */
    @Override
    protected void removePorts(List<AltaFlow> ports)
    {
        // As with insertion, deletion runs as a command instead of touching the list here.
        OCmdDeletePorts cmd = new OCmdDeletePorts(_contentPanel.getAppl(), _contentPanel, this, ports);
        cmd.realiseDo();
    }

    /**
     * Modify some ports.
     * 
     * @param ports the ports associated to their new elements.
     */
    @Override
    protected void modifyPorts(List<PortModifier> ports, Component owner)
    {
        // The owner parameter is not used, since the command is given the content panel and this
        // panel instead.
        OCmdModifyPorts cmd = new OCmdModifyPorts(_contentPanel.getAppl(), _contentPanel, this, ports);
        cmd.realiseDo();
    }
}
