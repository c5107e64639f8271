package sg.bigo.svcapi;

import java.io.Serializable;

/**
 * A protocol that can also be serialized through {@link java.io.ObjectInputStream} and {@link java.io.ObjectOutputStream}.
 */
public interface IProtocolSerializable extends IProtocol, Serializable {
}
